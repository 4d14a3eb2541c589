/*
 * Reads the numeric email.status from verification JSON and maps it to an EmailStatus constant; a
 * missing email object or status keeps the none default.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

public class UserSettingsVerification {
  private static final String TAG = "UserSettingsVerification";
  private EmailStatus emailStatus = EmailStatus.none;

  public UserSettingsVerification(JSONObject json) {
    if (json.getJSONObject("email") != null) {
      JSONObject email = json.getJSONObject("email");

      if (email.getInteger("status") != null) {
        // A number with no matching constant makes fromInteger return null, which replaces the
        // none default.
        emailStatus = EmailStatus.fromInteger(email.getInteger("status"));
      }
    }
  }

  public EmailStatus getEmailStatus() {
    return this.emailStatus;
  }

  public static enum EmailStatus {
    none(0),
    sent(1),
    confirmed(2);

    private Integer value;

    private EmailStatus(Integer value) {
      this.value = value;
    }

    /**
     * Linear scan over the constants comparing their codes: 2 gives confirmed, while 7 or null
     * gives null.
     */
    public static EmailStatus fromInteger(Integer value) {
      for (EmailStatus it : EmailStatus.values()) {
        if (it.value.equals(value)) {
          return it;
        }
      }

      return null;
    }

    public int getValue() {
      return this.value;
    }
  }
}
