/*
 * Models a named group of learning paths and builds its Path list from the "paths" array, with
 * each Path in turn parsing its courses. index requests the learning-paths endpoint through the
 * cached Api call and resolves with the response whose result is the list of PathGroup objects.
 * Path.show reads the same endpoint and searches these groups for a single path.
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

public class PathGroup {
  private static final String TAG = "PathGroup";
  private String description;
  private String imageUrl;
  private String name;
  private List<Path> paths = new ArrayList<Path>();

  public PathGroup(JSONObject json) {
    if (json.getString("name") != null) this.name = json.getString("name");
    if (json.getString("description") != null) this.description = json.getString("description");
    if (json.getString("imageURL") != null) this.imageUrl = json.getString("imageURL");

    if (json.getJSONArray("paths") != null) {
      JSONArray arr = json.getJSONArray("paths");

      for (int i = 0; i < arr.size(); i++) {
        this.paths.add(new Path(arr.getJSONObject(i)));
      }
    }
  }

  /**
   * Rejects with the request error; otherwise the body is cast directly to JSONArray before
   * conversion, so it must be a JSON array.
   */
  public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy caching) {
    final Deferred deferred = new DeferredObject();

    Api.getInstance().getCached(Api.ENDPOINT_BASE_URL + "/v2.4/m/learning-paths/", params, caching, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        res.setResult(Api.<PathGroup>toObjectList((JSONArray)res.getJson(), PathGroup.class));

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  public String getDescription() {
    return this.description;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public String getName() {
    return this.name;
  }

  public List<Path> getPaths() {
    return this.paths;
  }
}
