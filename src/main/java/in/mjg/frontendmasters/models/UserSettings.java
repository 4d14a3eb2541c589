/*
 * Wraps the user's settings JSON, parsing only the userVerification object into
 * UserSettingsVerification; verification stays null when that key is absent, which
 * User.hasPendingEmailConfirmation treats as no pending confirmation.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

public class UserSettings {
  private static final String TAG = "UserSettings";
  private UserSettingsVerification verification;

  public UserSettings(JSONObject json) {
    if (json.getJSONObject("userVerification") != null) {
      JSONObject userVerification = json.getJSONObject("userVerification");
      this.verification = new UserSettingsVerification(userVerification);
    }
  }

  public UserSettingsVerification getVerification() {
    return this.verification;
  }
}
