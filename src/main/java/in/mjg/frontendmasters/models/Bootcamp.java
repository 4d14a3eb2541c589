/*
 * Fetches the bootcamp listing and returns it as a promise. The request goes through the Api's
 * cached GET with the caller's params and cache policy. On success the JSON object is wrapped in a
 * Bootcamp, stored on the response with setResult, and the response resolves the promise. Any
 * error rejects it instead.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.services.Api;

import java.util.Map;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class Bootcamp extends Path {
  private static final String TAG = "Bootcamp";

  public Bootcamp(JSONObject data) { super(data); }

  public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy policy) {
    final Deferred deferred = new DeferredObject();

    Api.getInstance().getCached(Api.ENDPOINT_BASE_URL + "/v2.4/m/bootcamp/", params, policy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable error, Api.ApiResponse result) {
        if (error != null) {
          deferred.reject(error);
        } else {
          // Expects the response body to be one JSON object, not an array.
          JSONObject data = (JSONObject) result.getJson();
          result.setResult(new Bootcamp(data));
          // Callers get the whole ApiResponse and read the Bootcamp from its result.
          deferred.resolve(result);
        }
      }
    });

    return deferred.promise();
  }
}
