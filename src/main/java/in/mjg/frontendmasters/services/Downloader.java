/*
 * Tracks offline copies of lessons through one Fetch instance that writes under the app's
 * downloads directory. Every public operation reloads the registry through BaseService's
 * dictionary helpers, and add and remove save it back, so no copy of it is kept between calls.
 * get, pause, resume and retry resolve a lesson to its current Fetch download, while Fetch's
 * callbacks are rebroadcast through the Messenger. init must precede any other call.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.services.Messenger;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;

import in.mjg.frontendmasters.Application;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Lesson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lesson downloads over Fetch. The registry maps "courseHash:lessonHash" to the Fetch download id
 * and is kept in the current user's preferences. Each Fetch event is triggered as
 * services::downloader::download::<event>::<courseHash>:<lessonHash>; the lesson's file lives at
 * <downloads>/<courseHash>/<lessonHash>, which is how an event finds its key.
 */
public class Downloader extends BaseService implements FetchListener {

    private static final String TAG = "Downloader";
    private static final String REGISTRY_KEY = "Downloader::registry";

    private static Downloader instance;
    private Fetch fetch;

    private Downloader() {}

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // init may run again; detaching from the previous Fetch stops it from calling this
        // listener alongside the new instance, which would deliver each event twice.
        if (fetch != null) fetch.removeListener(this);
        fetch = new Fetch(context, new File(context.getFilesDir(), "downloads"));
        fetch.addListener(this);
    }

    private Map<String, Integer> registry() {
        return loadDictionary(context, REGISTRY_KEY);
    }

    private static String key(String courseHash, String lessonHash) {
        return courseHash + ":" + lessonHash;
    }

    private Download find(Integer id) {
        // A lesson with no registry entry gives a null id here, which is returned as no download.
        if (id == null) return null;
        for (Download download : fetch.getDownloads()) {
            // Comparing the int id to the Integer unboxes it, so ids compare by value rather than
            // by object.
            if (download.getId() == id) return download;
        }
        return null;
    }

    public Download get(String courseHash, String lessonHash) {
        return find(registry().get(key(courseHash, lessonHash)));
    }

    public boolean has(String courseHash) {
        for (String key : registry().keySet()) {
            // The trailing colon keeps a course hash "js" from matching the keys of a course
            // "js-basics".
            if (key.startsWith(courseHash + ":")) return true;
        }
        return false;
    }

    public Iterable<String> getRegistryKeys() {
        return registry().keySet();
    }

    /**
     * Downloads the lesson's mobile playlist at the preferred resolution. The lesson is read from
     * the cached course, which the screen offering the download has loaded.
     */
    public void add(String courseHash, String lessonHash) {
        Map<String, Integer> registry = registry();
        // A lesson already registered is left as it is, whatever state its download is in.
        if (registry.containsKey(key(courseHash, lessonHash))) return;
        JSONObject json = (JSONObject) Cache.getInstance().getJson(Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/" + courseHash + "/");
        // Reads the course from the cached course response for that URL; with no cached entry or
        // no such lesson, an error event is sent for the key and nothing is queued.
        Lesson lesson = json == null ? null : new Course(json).lesson(lessonHash);
        if (lesson == null) {
            Messenger.getInstance().trigger("services::downloader::download::error::" + key(courseHash, lessonHash));
            return;
        }
        // The relative file path courseHash/lessonHash is what notify later splits back into the
        // key through the parent directory name and the file name.
        Download download = fetch.enqueue(lesson.preferredPlaylistUrl(Lesson.DeviceType.mobile), courseHash + "/" + lessonHash);
        registry.put(key(courseHash, lessonHash), download.getId());
        // The registry is saved as a fresh HashMap copy holding the new entry.
        saveDictionary(context, REGISTRY_KEY, new HashMap<>(registry));
    }

    public void remove(String courseHash, String lessonHash) {
        Map<String, Integer> registry = registry();
        Integer id = registry.remove(key(courseHash, lessonHash));
        if (id == null) return;
        // The entry is dropped and saved before Fetch is told, so by the time Fetch reports the
        // removal the registry no longer lists the lesson.
        saveDictionary(context, REGISTRY_KEY, new HashMap<>(registry));
        fetch.remove(id);
    }

    public void pause(String courseHash, String lessonHash) {
        Download download = get(courseHash, lessonHash);
        if (download != null) fetch.pause(download.getId());
    }

    public void resume(String courseHash, String lessonHash) {
        Download download = get(courseHash, lessonHash);
        if (download != null) fetch.resume(download.getId());
    }

    public void retry(String courseHash, String lessonHash) {
        Download download = get(courseHash, lessonHash);
        if (download != null) fetch.retry(download.getId());
    }

    /** Removes every download on the device: the account they were made for is gone. */
    public void reset() {
        // Walks Fetch's own list rather than the registry, so downloads with no registry entry are
        // removed too.
        for (Download download : fetch.getDownloads()) {
            fetch.remove(download.getId());
        }
        saveDictionary(context, REGISTRY_KEY, new HashMap<String, Integer>());
    }

    private void notify(String event, Download download) {
        File file = new File(download.getFile());
        // For a download stored at <downloads>/js-basics/jsb-values the key is
        // "js-basics:jsb-values", the same string key() builds for that pair.
        String key = key(file.getParentFile().getName(), file.getName());
        Messenger.getInstance().trigger("services::downloader::download::" + event + "::" + key, download);
    }

    @Override public void onQueued(Download download) { notify("queued", download); }

    @Override public void onProgress(Download download) { notify("progress", download); }

    @Override public void onCompleted(Download download) {
        notify("completed", download);
        Application.getInstance().showDownloadAlert("Download complete", "A lesson is ready to watch offline.");
    }

    @Override public void onError(Download download) { notify("error", download); }

    @Override public void onPaused(Download download) { notify("paused", download); }

    @Override public void onResumed(Download download) { notify("resumed", download); }

    @Override public void onRemoved(Download download) { notify("removed", download); }

    @Override public void onDeleted(Download download) { notify("deleted", download); }
}
