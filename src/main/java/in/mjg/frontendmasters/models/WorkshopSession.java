/*
 * Gives one workshop's registration state, derived from the session endpoint's single object,
 * which holds an id and a workshopRsvps array whose entries carry workshopHash. index lists each
 * RSVPed workshop as a registered session, and show reports one workshop as registered or not;
 * both fetch through Api.getCached. patch edits the cached copy under the same URL, removing and
 * optionally re-adding one RSVP without a request. toJson produces the RSVP entry shape that patch
 * stores.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class WorkshopSession implements Serializable {

  private final static String TAG = "WorkshopSession";
  private String hash;
  private String sessionId;
  private Boolean registered = false;

  public WorkshopSession(JSONObject json) {
    if (json.getString("id") != null) {
      sessionId = json.getString("id");
    }
    if (json.getString("hash") != null) {
      hash = json.getString("hash");
    }
    if (json.getBoolean("registered") != null) {
      registered = json.getBoolean("registered");
    }
  }

  public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
    final Deferred deferred = new DeferredObject();
    // A null params map is replaced with an empty one before the request.
    if (params == null) {
      params = new HashMap<>();
    }
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/";
    Api.getInstance().getCached(url, params, cachePolicy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable throwable, Api.ApiResponse response) {
        if (throwable != null) {
          deferred.reject(throwable);
          return;
        }
        JSONObject row = (JSONObject) response.getJson();
        // sessionId and hash are final so the anonymous JSONObject initializers below can read
        // them.
        final String sessionId = row.getString("id");
        JSONArray rsvpArray = row.getJSONArray("workshopRsvps");
        // A missing workshopRsvps array counts as empty, so the result is then an empty list.
        if (rsvpArray == null) rsvpArray = new JSONArray();
        List<WorkshopSession> sessions = new ArrayList<>();
        for (int i = 0; i < rsvpArray.size(); i++) {
          final JSONObject rsvp = rsvpArray.getJSONObject(i);
          final String hash = rsvp.getString("workshopHash");
          WorkshopSession session = new WorkshopSession(new JSONObject() {{
            put("id", sessionId);
            put("hash", hash);
            put("registered", true);
          }});
          sessions.add(session);
        }
        response.setResult(sessions);
        deferred.resolve(response);
      }
    });
    return deferred.promise();
  }

  public static WorkshopSession patch(final String workshopHash, final Boolean isRegistered) {
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/";
    // Works only on the cached session object, and returns null when nothing is cached under this
    // URL.
    JSONObject row = (JSONObject) Cache.getInstance().getJson(url);
    if (row == null) return null;
    JSONArray rsvpArray = row.getJSONArray("workshopRsvps");
    if (rsvpArray == null) rsvpArray = new JSONArray();
    List<JSONObject> newRsvpArray = new ArrayList<>();
    for (int i = 0; i < rsvpArray.size(); i++) {
      JSONObject existingRsvp = rsvpArray.getJSONObject(i);
      // Any entry for this hash is dropped first, so the hash appears at most once afterwards. For
      // cached [a, b], patch(a, false) gives [b] and patch(c, true) gives [a, b, c].
      if (workshopHash.equals(existingRsvp.getString("workshopHash"))) {
        continue;
      }
      newRsvpArray.add(existingRsvp);
    }
    final String sessionId = row.getString("id");
    JSONObject rsvp = new JSONObject() {{
      put("id", sessionId);
      put("hash", workshopHash);
      put("registered", isRegistered);
    }};
    WorkshopSession session = new WorkshopSession(rsvp);
    if (isRegistered) {
      // Only a registration adds an entry, built by toJson with the workshopHash key that index
      // and show match on.
      newRsvpArray.add(session.toJson());
    }
    row.put("workshopRsvps", newRsvpArray);
    Map<String, Serializable> params = new HashMap<>();
    params.put("url", url);
    // The edited object is written back under the same URL, with that URL also passed in params.
    Cache.getInstance().putJson(url, row, params);
    return session;
  }

  public static Promise show(final String hash, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
    final Deferred deferred = new DeferredObject();
    if (params == null) {
      params = new HashMap<>();
    }
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/";
    Api.getInstance().getCached(url, params, cachePolicy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable throwable, Api.ApiResponse response) {
        if (throwable != null) {
          deferred.reject(throwable);
          return;
        }
        JSONObject row = (JSONObject) response.getJson();
        final String sessionId = row.getString("id");
        JSONArray rsvpArray = row.getJSONArray("workshopRsvps");
        if (rsvpArray == null) rsvpArray = new JSONArray();
        // Starts unregistered, and a matching workshopHash in the RSVP list replaces it with a
        // registered session.
        WorkshopSession session = new WorkshopSession(new JSONObject() {{
          put("id", sessionId);
          put("hash", hash);
          put("registered", false);
        }});
        for (int i = 0; i < rsvpArray.size(); i++) {
          final JSONObject rsvp = rsvpArray.getJSONObject(i);
          if (hash.equals(rsvp.getString("workshopHash"))) {
            session = new WorkshopSession(new JSONObject() {{
              put("id", sessionId);
              put("hash", hash);
              put("registered", true);
            }});
          }
        }
        response.setResult(session);
        deferred.resolve(response);
      }
    });
    return deferred.promise();
  }

  public String getHash() {
    return hash;
  }

  public Boolean getRegistered() {
    return registered;
  }

  public String getSessionId() {
    return sessionId;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    // Only workshopHash is written, matching the RSVP entry shape; sessionId and registered are
    // left out.
    json.put("workshopHash", this.hash);
    return json;
  }

}
