// Stand-in for Firebase Crashlytics: writes to android.util.Log instead of reporting.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * The user id is kept only to prefix logged exceptions.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "user " + userId, throwable);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
