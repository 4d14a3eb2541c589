/*
 * Holds a subscription's expiry date and level name and decides whether it is still active. The
 * constructor accepts two JSON shapes: the server's subscriptionExpiration string and
 * subscriptionLevelName, and the expiration and levelName that appear when a stored User is
 * serialized through these getters.
 */
package in.mjg.frontendmasters.models;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Subscription {
  private static final String TAG = "Subscription";
  private Date expiration;
  private String levelName = "";

  public Subscription(JSONObject json) {
    if (json.getString("subscriptionExpiration") != null) {
      String expiration = json.getString("subscriptionExpiration");
      SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      tf.setTimeZone(TimeZone.getTimeZone("GMT"));

      try {
        this.expiration = tf.parse(expiration);

      } catch (Exception err) {
        Log.e(TAG, "" + err.getMessage());
        Log.e(TAG, "" + Log.getStackTraceString(err));
      }
    }

    if (json.getString("subscriptionLevelName") != null) this.levelName = json.getString("subscriptionLevelName");
    // Checked after the server keys, so an epoch-millisecond expiration or a levelName overrides
    // the values parsed above.
    if (json.getLong("expiration") != null) this.expiration = new Date(json.getLong("expiration"));
    if (json.getString("levelName") != null) this.levelName = json.getString("levelName");
  }

  public Date getExpiration() {
    return this.expiration;
  }

  public String getLevelName() {
    return this.levelName;
  }

  /**
   * False when no expiration was parsed; true only while expiration is strictly later than the
   * device clock.
   */
  public boolean isActive() {
    Date now = new Date();

    return this.expiration != null && this.expiration.after(now);
  }
}
