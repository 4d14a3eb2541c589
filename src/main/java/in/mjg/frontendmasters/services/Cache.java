/*
 * Stores response bodies on disk under the app's files directory, one file per URL, named by the
 * SHA-256 hex digest of that URL so any URL becomes a fixed-length, filesystem-safe name. Writes
 * go to a ".tmp" sibling that is then renamed onto the entry, and failures are logged rather than
 * thrown, so callers see a miss instead of an exception. init must run before any other call,
 * because folder stays null until then.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Persistent store keyed by full URL: one file per URL in the app's files folder, so entries
 * survive a restart. JSON is kept as text; a null JSON is stored as "null" and reads back as null.
 */
public class Cache {

    private static final String TAG = "Cache";
    private static Cache instance;
    private File folder;

    private Cache() {}

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    public void init(Context context) {
        folder = new File(context.getFilesDir(), "cache");
        folder.mkdirs();
    }

    public File getFileLocation(String url) {
        // The same URL always yields the same 64-character hex name, which is how contains,
        // getString and putBytes agree on one file.
        return new File(folder, Hashing.sha256().hashString(url, Charsets.UTF_8).toString());
    }

    public boolean contains(String url) {
        return getFileLocation(url).exists();
    }

    public JSON getJson(String url) {
        String value = getString(url);
        try {
            // Text that parses to something other than a JSON object or array fails the cast and
            // ends in the catch, returning null just like a missing or unreadable entry.
            return value == null ? null : (JSON) JSON.parse(value);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            return null;
        }
    }

    public void putJson(String url, JSON json, Map<String, Serializable> params) {
        putBytes(url, String.valueOf(json == null ? null : json.toJSONString()).getBytes(Charsets.UTF_8), params);
    }

    public String getString(String url) {
        File file = getFileLocation(url);
        try {
            return file.exists() ? Files.asCharSource(file, Charsets.UTF_8).read() : null;
        } catch (IOException e) {
            Log.e(TAG, "" + e);
            return null;
        }
    }

    public synchronized void putBytes(String url, byte[] bytes, Map<String, Serializable> params) {
        try {
            // The temporary name is built from the hashed name, so writers of different URLs never
            // share a temporary file; synchronized keeps two writes of the same URL from
            // interleaving.
            File temporary = new File(folder, getFileLocation(url).getName() + ".tmp");
            Files.write(bytes, temporary);
            // A failed rename becomes an IOException so it is logged like a failed write; in both
            // cases the caller gets no signal.
            if (!temporary.renameTo(getFileLocation(url))) throw new IOException("rename failed");
        } catch (IOException e) {
            Log.e(TAG, "" + e);
        }
    }

    public synchronized void reset() {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or cannot be listed, and then
        // there is nothing to delete.
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
