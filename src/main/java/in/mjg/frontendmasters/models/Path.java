/*
 * Models a learning path parsed from the learning-paths JSON: metadata strings plus ordered lists
 * of core and elective PathCourse entries. The constructor copies each field that is present and
 * builds PathCourse objects from the "core" and "electives" arrays; absent keys leave fields null
 * and lists empty. show fetches the whole group listing through Api's cached request, rebuilds
 * PathGroup objects and picks the Path whose slug matches. progress combines the core list with a
 * map of CourseSession keyed by course hash to give a completion fraction.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.services.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class Path {
  private static final String TAG = "Path";
  private List<PathCourse> core = new ArrayList<PathCourse>();
  private String description;
  private List<PathCourse> elective = new ArrayList<PathCourse>();
  private String hash;
  private String imageUrl;
  private String secondaryColor;
  private String shortTitle;
  private String title;
  private String type;

  public Path(JSONObject json) {
    if (json.getString("slug") != null) this.hash = json.getString("slug");
    if (json.getString("title") != null) this.title = json.getString("title");
    if (json.getString("shortTitle") != null) this.shortTitle = json.getString("shortTitle");
    if (json.getString("description") != null) this.description = json.getString("description");
    if (json.getString("icon") != null) this.imageUrl = json.getString("icon");
    if (json.getString("type") != null) this.type = json.getString("type");
    if (json.getString("secondaryColor") != null) this.secondaryColor = json.getString("secondaryColor");

    if (json.getJSONArray("core") != null) {
      JSONArray arr = json.getJSONArray("core");

      for (int i = 0; i < arr.size(); i++) {
        this.core.add(new PathCourse(arr.getJSONObject(i)));
      }
    }
    if (json.getJSONArray("electives") != null) {
      JSONArray arr = json.getJSONArray("electives");

      for (int i = 0; i < arr.size(); i++) {
        this.elective.add(new PathCourse(arr.getJSONObject(i)));
      }
    }
  }

  /**
   * Resolves with the ApiResponse itself, its result set to the matching Path; when no slug
   * matches, the result is left as the response had it. A request error rejects the promise
   * instead.
   */
  public static Promise show(final Object idOrSlug, Map<String, Object> params, Api.HTTPCachePolicy caching) {
    final Deferred deferred = new DeferredObject();

    Api.getInstance().getCached(Api.ENDPOINT_BASE_URL + "/v2.4/m/learning-paths/", params, caching, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        for (PathGroup group : Api.<PathGroup>toObjectList((JSONArray)res.getJson(), PathGroup.class)) {
          for (Path path : group.getPaths()) {
            // String.equals is used, so only an argument equal to the slug string matches; break
            // leaves just the inner loop, so a match in a later group replaces an earlier one.
            if (path.getHash().equals(idOrSlug)) {
              res.setResult(path);
              break;
            }
          }
        }

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  public List<PathCourse> getCore() {
    return this.core;
  }

  public String getDescription() {
    return this.description;
  }

  public List<PathCourse> getElective() {
    return this.elective;
  }

  public String getHash() {
    return this.hash;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public String getSecondaryColor() {
    return this.secondaryColor;
  }

  public String getShortTitle() {
    return this.shortTitle;
  }

  public String getTitle() {
    return this.title;
  }

  public String getType() {
    return this.type;
  }

  /**
   * Averages per-course viewing over core courses only, so electives do not count. Example: three
   * core courses with 0.5, 0.99 and no session give (0.5 + 1.0 + 0.0) / 3 = 0.5.
   */
  public Double progress(Map<String, CourseSession> sessions) {
    Double result = 0.0;

    for (PathCourse c : this.core) {
      CourseSession v = sessions.get(c.getHash());

      Double viewed = v == null ? 0.0 : v.getPercentViewed().doubleValue();

      // Treat nearly finished courses as complete
      if (viewed > 0.98) {
        viewed = 1.0;
      }

      result += viewed;
    }

    // With an empty core list this is 0.0 / 0, which yields NaN.
    return result / this.core.size();
  }
}
