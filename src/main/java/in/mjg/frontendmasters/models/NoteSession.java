/*
 * Holds one user note on a lesson: its id, the lesson it belongs to, its text and its position in
 * seconds. The constructor and toJson use the same keys, so CourseSession can store notes in the
 * cache and read them back unchanged.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class NoteSession implements Serializable {
    private final static String TAG = "NoteSession";

    private String hash;
    private String lessonHash;
    private String body;
    private Long position;

    /**
     * The JSON "id" becomes hash and "lessonSeconds" becomes position; a missing key leaves that
     * field null.
     */
    public NoteSession(JSONObject data){
        if(data.getString("id") != null)
            this.hash = data.getString("id");

        if(data.getString("lessonHash") != null)
            this.lessonHash = data.getString("lessonHash");

        if(data.getString("body") != null)
            this.body = data.getString("body");

        if(data.getLong("lessonSeconds") != null)
            this.position = data.getLong("lessonSeconds");
    }

    public String getBody() {
        return body;
    }

    public String getHash() {
        return hash;
    }

    public String getLessonHash() {
        return lessonHash;
    }

    public Long getPosition() {
        return position;
    }

    /**
     * Writes exactly the keys the constructor reads, so a note parsed from this output equals the
     * original.
     */
    public JSONObject toJson(){
        JSONObject data = new JSONObject();
        data.put("id", this.hash);
        data.put("lessonHash", this.lessonHash);
        data.put("body", this.body);
        data.put("lessonSeconds", this.position);
        return data;
    }
}
