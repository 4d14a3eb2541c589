/*
 * Gives each install one random UUID: created on first request, written to a private preferences
 * file, then served from memory for the life of the process.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * One UUID per install, kept in its own preferences file.
 */
public class Device {

    private static final String TAG = "Device";
    private static final String PREFERENCE_FILE_NAME = "in.mjg.frontendmasters.store.Device";
    private static final String PREFERENCE_UUID_KEY = "uuid";

    private static Device instance;
    private Context context;
    private UUID uuid;

    private Device() {}

    public static synchronized Device getInstance() {
        if (instance == null) {
            instance = new Device();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * synchronized makes concurrent first calls agree on one value, and commit writes
     * synchronously, so the id is stored before it is returned. init must have been called first,
     * since context is used here unchecked.
     */
    public synchronized UUID getUuid() {
        if (uuid == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            String value = preferences.getString(PREFERENCE_UUID_KEY, null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                preferences.edit().putString(PREFERENCE_UUID_KEY, value).commit();
            }
            uuid = UUID.fromString(value);
        }
        return uuid;
    }
}
