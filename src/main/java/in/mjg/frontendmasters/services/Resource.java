/*
 * Downloads a persistent list of URLs into Cache in the background, one request at a time. add and
 * remove edit the list in SharedPreferences, reset the backoff, and call download. download
 * cancels any pending run and schedules one after retryDelay. That run picks a random listed URL
 * and requests it through Api. A successful reply stores the bytes in Cache and drops the URL;
 * other results double the delay. Either way, the next run is scheduled from the callback. init
 * must run first, because list storage needs the context.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Resource implements Messenger.Observer {

    private static final String TAG = "Resource";
    private static final String PREFERENCE_FILE_NAME = "in.mjg.frontendmasters.store.Resource";
    private static final String PREFERENCE_URLS_KEY = "urls";

    private static Resource instance = null;

    /**
     * Backoff bounds in milliseconds. The delay doubles per failure from 100, so 100 × 2^12 =
     * 409600 is the first value capped to 300000 (five minutes).
     */
    private static final Long MIN_RETRY_DELAY = 100L;
    private static final Long MAX_RETRY_DELAY = 1000L * 60 * 5;

    private Context context;
    /**
     * True while a request is outstanding; runs that start during it return without rescheduling,
     * and the callback schedules the next one.
     */
    private boolean isRunning = false;
    private Long retryDelay = MIN_RETRY_DELAY;
    /**
     * Also used to move network callbacks back onto its thread, so isRunning, retryDelay and the
     * stored list are touched from one thread.
     */
    private Handler handler;


    private Resource() {
        handler = new Handler();
    }

    public static synchronized Resource getInstance() {
        if (instance == null) {
            instance = new Resource();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    private JSONArray loadUrls(){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        JSONArray value = JSONArray.parseArray(settings.getString(PREFERENCE_URLS_KEY, "[]"));
        return value;
    }

    private void saveUrls(JSONArray value){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  settings.edit();
        editor.putString(PREFERENCE_URLS_KEY, value.toJSONString());
        editor.commit();
    }

    /**
     * Duplicate URLs, and URLs already in Cache, are ignored without resetting the backoff.
     */
    public void add(String url) {
        JSONArray urls = loadUrls();

        if (urls.contains(url))
            return;
        if (Cache.getInstance().contains(url))
            return;

        urls.add(url);
        saveUrls(urls);

        retryDelay = MIN_RETRY_DELAY;
        download();
    }

    /**
     * Checks Cache only; a URL still waiting in the list returns false.
     */
    public boolean contains(String url) {
        return Cache.getInstance().contains(url);
    }

    public void download() {
        // Debounces: repeated calls leave only the latest scheduled run, delayed by the current
        // retryDelay.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRunning)
                    return;

                JSONArray urls = loadUrls();
                // An empty list ends the cycle; the next add, remove, init or connectivity change
                // starts it again.
                if (urls.size() < 1)
                    return;

                isRunning = true;

                // A random pick means a URL that keeps failing is not always tried before the
                // others.
                int index = new Random().nextInt(urls.size());
                final String url = (String)urls.get(index);

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                Api.getInstance().enqueue(
                        request,
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRunning = false;
                                        // A transport failure keeps the URL and backs off: 100,
                                        // 200, 400 ms and so on up to the cap.
                                        retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
                                        download();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // Stays null if reading the body throws.
                                byte[] body = null;
                                try {
                                    body = response.body().bytes();
                                }catch (Exception ex) {
                                    Log.e(TAG, "" + ex.getMessage());
                                    Log.e(TAG, "" + Log.getStackTraceString(ex));
                                }
                                final byte[] value = body;
                                final Integer statusCode = response.code();

                                // Posted to the handler's thread, as on failure.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRunning = false;

                                        // Only a 2xx status with a whole body removes the URL
                                        // from the list; anything else keeps it and backs off.
                                        if(value != null && statusCode >= 200 && statusCode <= 299){
                                            // The null third argument is passed through to Cache
                                            // as given.
                                            Cache.getInstance().putBytes(url, value, null);
                                            JSONArray urls = loadUrls();
                                            // The list is reloaded because add or remove may have
                                            // changed it during the request.
                                            urls.remove(url);
                                            saveUrls(urls);

                                            retryDelay = MIN_RETRY_DELAY;
                                        }else{
                                            retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
                                        }
                                        download();
                                    }
                                });
                            }
                        }
                );
            }
        }, retryDelay);
    }

    /**
     * Returns the cache file only if it already exists on disk; otherwise returns null.
     */
    public File getResourceLocation(String uri) {
        File cacheLocation = Cache.getInstance().getFileLocation(uri);
        if (cacheLocation.exists()) {
            return cacheLocation;
        }
        return null;
    }

    public String getString(String uri) {
        return Cache.getInstance().getString(uri);
    }

    @Override
    public void handleMessage(String which, Object data) {
        // A regained connection resets the backoff, so waiting URLs are retried after 100 ms
        // instead of after a long delay.
        if(which == "services::network::connectivity::changed") {
            int status = NetworkChangeReceiver.getConnectivityStatus(context);
            if(status == NetworkChangeReceiver.TYPE_NOT_CONNECTED) {
                return;
            }
            retryDelay = MIN_RETRY_DELAY;
            download();
        }
    }

    public void init(Context appContext) {
        this.context = appContext;

        Messenger.getInstance().register("services::network::connectivity::changed", this);

        retryDelay = MIN_RETRY_DELAY;
        download();
    }

    /**
     * An unknown URL changes nothing. Removing a listed one still restarts the cycle with the
     * minimum delay.
     */
    public void remove(String url) {
        JSONArray urls = loadUrls();
        if (urls.contains(url) == false)
            return;

        urls.remove(url);
        saveUrls(urls);

        retryDelay = MIN_RETRY_DELAY;
        download();
    }

    /**
     * Clears the pending list only; entries already in Cache and any run already scheduled are
     * untouched.
     */
    public void reset() {
        saveUrls(new JSONArray());
    }
}
