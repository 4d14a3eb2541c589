/*
 * Holds one course reference inside a learning path: the course hash, which Path.progress uses as
 * the key into the session map, and the JSON "before" text kept as a note.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

public class PathCourse {
  private static final String TAG = "PathCourse";
  private String hash;
  private String note;

  public PathCourse(JSONObject json) {
    if (json.getString("hash") != null) this.hash = json.getString("hash");
    if (json.getString("before") != null) this.note = json.getString("before");
  }

  public String getHash() {
    return this.hash;
  }

  public String getNote() {
    return this.note;
  }
}
