// Stand-in for the Intercom messaging SDK: keeps the identity and logs to android.util.Log, no network.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";
    private static Intercom client;

    private String userHash;
    private String email;
    private int messengerDisplayCount;

    public static void initialize(Application application, String apiKey, String appId) {
        // Both keys are ignored and nothing connects, unlike the SDK.
        client = new Intercom();
    }

    public static Intercom client() {
        if (client == null) throw new IllegalStateException("Intercom.initialize was not called");
        return client;
    }

    public void displayMessenger() {
        // This only counts and logs, while the SDK opens its messenger screen.
        messengerDisplayCount++;
        Log.i(TAG, "messenger shown for " + email);
    }

    public int getMessengerDisplayCount() {
        return messengerDisplayCount;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void registerIdentifiedUser(Registration registration) {
        email = registration.getEmail();
        Log.i(TAG, "registered " + email);
    }

    public void logout() {
        userHash = null;
        email = null;
        Log.i(TAG, "logged out");
    }
}
