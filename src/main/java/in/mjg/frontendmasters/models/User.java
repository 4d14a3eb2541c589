/*
 * Models the signed-in account and manages the single process-wide current user. login,
 * refreshCurrent and logout all go through setCurrent, which updates the static field, persists
 * the user as JSON in SharedPreferences and broadcasts a change message through Messenger;
 * getCurrent restores that JSON lazily after a restart. login also clears cached app data when a
 * different account id signs in, and registers the user with Intercom and Crashlytics; logout
 * tears those down. The remaining static methods wrap single Api calls in jdeferred promises that
 * reject with the request error.
 */
package in.mjg.frontendmasters.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.beldafen.services.Messenger;
import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.Cache;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Resource;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.Deferred;
import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class User {
  public static final String MESSAGE_CURRENT_USER_CHANGED = "services::current::user::changed";
  public static final String MESSAGE_CURRENT_USER_REFRESHED = "services::current::user::refreshed";
  private static final String PREFERENCE_CURRENT_KEY = "currentKey";
  /**
   * getCurrent reads the user back only from this key; setCurrent writes and removes the same JSON
   * under both keys.
   */
  private static final String PREFERENCE_CURRENT_KEY_DELETEME = "current";
  private static final String PREFERENCE_FILE_NAME = "in.mjg.frontendmasters.store.User";
  private static final String PREFERENCE_LAST_USER_ID_KEY = "lastUserIdKey";
  private static final String TAG = "User";
  /**
   * In-memory user; null means nobody is signed in or nothing has been loaded from preferences
   * yet. getCurrent and setCurrent are synchronized, while refreshCurrent reads the field
   * directly.
   */
  private static User current = null;
  private String displayName;
  private String email;
  private Long id;
  private String intercomDigest;
  private Map<String, Boolean> permissions;
  private String role;
  private UserSettings settings;
  private JSONObject settingsJson;
  private Long status = (long)0;
  private Subscription subscription;
  private String token;

  /**
   * Each field is taken only when its key is present and non-null, so missing keys keep their
   * defaults: status stays 0, and settings, subscription and permissions stay null.
   */
  public User(JSONObject json) {
    if (json.getLong("id") != null) this.id = json.getLong("id");
    if (json.getLong("status") != null) this.status = json.getLong("status");
    if (json.getString("displayName") != null) this.displayName = json.getString("displayName");
    if (json.getString("email") != null) this.email = json.getString("email");
    if (json.getString("role") != null) this.role = json.getString("role");
    if (json.getString("token") != null) this.token = json.getString("token");
    if (json.getString("intercomDigest") != null) this.intercomDigest = json.getString("intercomDigest");

    if (json.getJSONObject("subscription") != null) {
      JSONObject subscription = json.getJSONObject("subscription");
      this.subscription = new Subscription(subscription);
    }
    if (json.getJSONObject("permissions") != null) {
      this.permissions = new HashMap<String, Boolean>();
      JSONObject permissions = json.getJSONObject("permissions");

      for (String key : permissions.keySet()) {
        // Each permission value is cast to Boolean as parsed, so the map mirrors the JSON flags
        // one to one.
        this.permissions.put(key, (Boolean) permissions.get(key));
      }
    }
    if (json.getJSONObject("settings") != null) {
      JSONObject settings = json.getJSONObject("settings");
      this.settings = new UserSettings(settings);
      // The raw settings object is kept beside the parsed UserSettings so that getSettings can
      // write it back out when the user is persisted.
      this.settingsJson = settings;
    }
  }

  /**
   * Resets the Cache, Downloader and Resource singletons and clears every entry of the preferences
   * returned by BaseService, using an asynchronous apply.
   */
  private static void deleteUserData(Context context) {
    Cache.getInstance().reset();
    Downloader.getInstance().reset();
    Resource.getInstance().reset();

    SharedPreferences pref = BaseService.getPreferences(context);
    pref.edit().clear().apply();
  }

  public static Promise enroll() {
    final Deferred deferred = new DeferredObject();

    Api.getInstance().post(Api.ENDPOINT_BASE_URL + "/v2.4/m/bootcamp/enroll/", null, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  /**
   * Returns the in-memory user if set; otherwise, given a context, parses the stored JSON once and
   * caches it. Returns null when nothing is stored, or when context is null and no user is loaded.
   */
  public static synchronized User getCurrent(Context context) {
    if (current == null && context != null) {
      SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);

      String json = pref.getString(User.PREFERENCE_CURRENT_KEY_DELETEME, null);
      JSONObject user = null;

      if (!StringUtils.isEmpty(json)) {
        user = (JSONObject) JSON.parse(json);
      }

      if (user != null) {
        current = new User(user);
      }
    }

    return current;
  }

  /**
   * On success the response result becomes the parsed User, and the promise resolves only after
   * the user is stored and the tracking services are updated.
   */
  public static Promise login(String username, String password, final Context context) {
    final Deferred deferred = new DeferredObject();

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("username", username);
    data.put("password", password);

    Api.getInstance().post(Api.ENDPOINT_BASE_URL + "/v2.4/m/login/", data, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        JSONObject payload = (JSONObject)res.getJson();
        User user = new User(payload);
        res.setResult(user);

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
        // Defaults to 0 when no id was stored, so a first login with any nonzero id is treated as
        // a new account and clears data.
        Long lastUserId = pref.getLong(User.PREFERENCE_LAST_USER_ID_KEY, (long)0);

        // Another account logged in, drop the previous user's data
        if (!lastUserId.equals(user.id)) {
          User.deleteUserData(context);
        }
        // Data is cleared before the new user is stored and its id recorded, so those writes are
        // not undone by the reset.
        User.setCurrent(context, user);

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(User.PREFERENCE_LAST_USER_ID_KEY, user.id);
        editor.commit();

        // Update Intercom
        Registration registration = Registration.create().withEmail(user.getEmail());
        Intercom.client().setUserHash(user.getIntercomDigest());
        Intercom.client().registerIdentifiedUser(registration);

        // Update Crashlytics
        FirebaseCrashlytics.getInstance().setUserId("" + user.getId());

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  /**
   * resetService decides whether cached data and preferences are also wiped; the current user is
   * cleared last in either case, so the change message fires after Intercom, Crashlytics and any
   * cast session are reset.
   */
  public static void logout(Context context, Boolean resetService) {
    if (resetService) {
      User.deleteUserData(context);
    }

    // Reset Intercom
    Intercom.client().logout();

    // Update Crashlytics
    FirebaseCrashlytics.getInstance().setUserId("");

    // Disconnect from the cast device as well
    if (BaseService.isGooglePlayServicesAvailable(context)) {
      CastContext castContext = CastContext.getSharedInstance(context);
      castContext.getSessionManager().endCurrentSession(true);
    }

    User.setCurrent(context, null);
  }

  /**
   * Requires a current user when called, since its id is read immediately, and the fetch ignores
   * the HTTP cache. Because setCurrent fires the change message only when the id differs, a normal
   * refresh broadcasts just the refreshed message.
   */
  public static Promise refreshCurrent(final Context context) {
    return User.show(current.getId(), null, Api.HTTPCachePolicy.Ignore).pipe(new DonePipe<Api.ApiResponse, Api.ApiResponse, Throwable, Void>() {
      @Override
      public Promise<Api.ApiResponse, Throwable, Void> pipeDone(Api.ApiResponse res) {
        final Deferred deferred = new DeferredObject();
        // Logged out while the request was pending: there is no session to refresh
        if (User.current == null) return deferred.reject(new IllegalStateException("logged out")).promise();

        // Keep the credentials of the current session
        User user = (User)res.getResult();
        user.token = User.current.token;
        user.intercomDigest = User.current.intercomDigest;

        User.setCurrent(context, user);
        deferred.resolve(res);

        // Notify the app
        Messenger.getInstance().trigger(User.MESSAGE_CURRENT_USER_REFRESHED);

        return deferred.promise();
      }
    });
  }

  /**
   * Sends the password twice, as password and passwordConfirm; resolves with the raw response and
   * neither signs the user in nor touches the current user.
   */
  public static Promise register(String firstName, String lastName, String email, String password, final Context context) {
    final Deferred deferred = new DeferredObject();

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("firstName", firstName);
    data.put("lastName", lastName);
    data.put("email", email);
    data.put("password", password);
    data.put("passwordConfirm", password);

    Api.getInstance().post(Api.ENDPOINT_BASE_URL + "/v2.4/m/register/trial/", data, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  /**
   * Posts only the email; context is not used.
   */
  public static Promise reset(String email, Context context) {
    final Deferred deferred = new DeferredObject();

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("email", email);

    Api.getInstance().post(Api.ENDPOINT_BASE_URL + "/v2.4/m/account/password", data, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  /**
   * The in-memory user is replaced even when context is null; persistence and the change message
   * are skipped in that case. The change message fires on sign-in, sign-out and account switch,
   * but not when both sides are null or share an id: storing id 5 over id 5 is silent, id 5 over
   * null is not.
   */
  public static synchronized void setCurrent(Context context, User user) {
    User before = User.current;
    User.current = user;

    if (context == null) {
      return;
    }

    SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_NAME, 0);
    SharedPreferences.Editor editor = pref.edit();

    if (User.current != null) {
      // Serialized through the getters with WriteMapNullValue, so null fields appear as JSON
      // nulls, and the constructor's null checks skip them on reload.
      String json = JSON.toJSONString(User.current, SerializerFeature.WriteMapNullValue);
      editor.putString(User.PREFERENCE_CURRENT_KEY_DELETEME, json);
      editor.putString(User.PREFERENCE_CURRENT_KEY, json);

    } else {
      editor.remove(User.PREFERENCE_CURRENT_KEY_DELETEME);
      editor.remove(User.PREFERENCE_CURRENT_KEY);
    }

    editor.commit();

    if (before == null && User.current == null) {
      return;
    }

    if (before != null && User.current != null && before.id.equals(User.current.id)) {
      return;
    }

    Messenger.getInstance().trigger(User.MESSAGE_CURRENT_USER_CHANGED);
  }

  /**
   * Resolves with the response whose result is a User built from the body; the id is inserted into
   * the URL path in its string form.
   */
  public static Promise show(Object id, Map<String, Object> params, Api.HTTPCachePolicy caching) {
    final Deferred deferred = new DeferredObject();
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/users/" + id + "/";

    Api.getInstance().getCached(url, params, caching, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable err, Api.ApiResponse res) {
        if (err != null) {
          deferred.reject(err);

          return;
        }

        JSONObject json = (JSONObject)res.getJson();
        res.setResult(new User(json));

        deferred.resolve(res);
      }
    });

    return deferred.promise();
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public String getEmail() {
    return this.email;
  }

  public Long getId() {
    return this.id;
  }

  public String getIntercomDigest() {
    return this.intercomDigest;
  }

  public Map<String, Boolean> getPermissions() {
    return this.permissions;
  }

  public String getRole() {
    return this.role;
  }

  public Long getStatus() {
    return this.status;
  }

  /** The settings as received: the stored user is written through its getters and read back by the constructor. */
  public JSONObject getSettings() {
    return settingsJson;
  }

  public Subscription getSubscription() {
    return this.subscription;
  }

  public String getToken() {
    return this.token;
  }

  /**
   * False when there are no permissions or no bootcamp entry; otherwise the stored flag.
   */
  public Boolean hasBootcampPermission() {
    Boolean value = this.permissions != null ? this.permissions.get("bootcamp") : null;

    return value != null ? this.permissions.get("bootcamp") : false;
  }

  /**
   * True only when settings carry a verification whose email status is sent; a null status from an
   * unknown code counts as false.
   */
  public Boolean hasPendingEmailConfirmation() {
    if (this.settings == null) {
      return Boolean.valueOf(false);
    }

    if (this.settings.getVerification() == null) {
      return Boolean.valueOf(false);
    }

    return Boolean.valueOf(this.settings.getVerification().getEmailStatus() == UserSettingsVerification.EmailStatus.sent);
  }
}
