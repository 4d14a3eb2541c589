/*
 * Keeps a persistent queue of user and system events and sends it to the server in batches. Each
 * push method builds one event and appends it to a JSON array stored in SharedPreferences. Each
 * event carries source, eventType, level, command, timestamp, nonce and data fields. upload()
 * debounces by one second and then calls uploadDebounced, which takes up to 50 events from the
 * head of the queue and posts them. A non-2xx reply puts the batch back and schedules another
 * upload. init must run before any push or upload, because loading and saving the queue read the
 * stored context.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.services.Messenger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;

import java.util.UUID;

public class Event implements Messenger.Observer {

    /**
     * Integer codes written to each event's "source" field; every push method in this class sends
     * mobile.
     */
    public enum SourceTypes{
        site(1),
        player(2),
        mobile(3);

        private int value;

        SourceTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Integer codes written to the "eventType" field; each push method picks one for the kind of
     * object it reports on.
     */
    public enum EventTypes{
        course(1),
        lesson(2),
        app(3),
        workshop(4);

        private int value;

        EventTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Integer codes for the "level" field; pushLessonProgress is the only push here that sends
     * system, and the other pushes send user.
     */
    public enum EventLevels{
        system(1),
        user(2);

        private int value;

        EventLevels(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String TAG = "Event";
    private static final String PREFERENCE_FILE_NAME = "in.mjg.frontendmasters.store.Event";
    private static final String PREFERENCE_CURRENT_KEY = "queue";

    private static Event instance = null;

    /**
     * Blocks a second batch while one request is in flight; it is cleared only in the request
     * callback.
     */
    private Boolean isUploading = false;
    private Handler debouncer;

    private Context context;

    /**
     * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
     * from a thread that has one. Delayed uploads then run on that thread.
     */
    private Event() {
        debouncer = new Handler();
    }

    public static synchronized Event getInstance() {
        if (instance == null) {
            instance = new Event();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    /**
     * Defaulting to "[]" makes a first run, or a cleared store, yield an empty array rather than
     * null.
     */
    private JSONArray loadQueue(){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        JSONArray value = JSONArray.parseArray(settings.getString(PREFERENCE_CURRENT_KEY, "[]"));
        return value;
    }

    /**
     * The whole array is rewritten on every change, and commit() writes synchronously, so the
     * queue is on disk when the caller continues.
     */
    private void saveQueue(JSONArray value){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  settings.edit();
        editor.putString(PREFERENCE_CURRENT_KEY, value.toJSONString());
        editor.commit();
    }

    @Override
    public void handleMessage(String which, Object data) {
        if(which == "services::network::connectivity::changed") {
            int status = NetworkChangeReceiver.getConnectivityStatus(context);
            if(status == NetworkChangeReceiver.TYPE_NOT_CONNECTED) {
                return;
            }
            this.upload();
        }
    }

    /**
     * Stores the context used for SharedPreferences and subscribes to connectivity changes. It
     * then tries an upload at once, so events left from an earlier run are flushed.
     */
    public void init(Context appContext){
        this.context = appContext;

        Messenger.getInstance().register("services::network::connectivity::changed", this);

        this.upload();
    }

    /**
     * The push methods only append to the stored queue and do not send anything; callers follow
     * with upload(), as Progress does.
     */
    public void pushAppFeedback(JSONObject rating){
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.app.getValue());
                put("level", EventLevels.user.getValue());
                put("command", "app-feedback");
                put("timestamp", System.currentTimeMillis());
                put("nonce", UUID.randomUUID().toString());
                put("data", rating);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    public void pushCourseBookmarkedChange(boolean isBookmarked, JSONObject sessionHash){
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.course.getValue());
                put("level", EventLevels.user.getValue());
                // One method covers both directions: true sends "bookmark" and false sends
                // "unbookmark", with the same data object.
                put("command", isBookmarked?"bookmark":"unbookmark");
                put("timestamp", System.currentTimeMillis());
                put("nonce", UUID.randomUUID().toString());
                put("data", sessionHash);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    /**
     * Returns the event's nonce, which recordSubmitNote uses as the id of the new note when it
     * patches the local session.
     */
    public String pushLessonNoteAdd(JSONObject lessonNote){
        String nonce = UUID.randomUUID().toString();
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.lesson.getValue());
                put("level", EventLevels.user.getValue());
                put("command", "save-note");
                put("timestamp", System.currentTimeMillis());
                put("nonce", nonce);
                put("data", lessonNote);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);

        return nonce;
    }

    public void pushLessonNoteDelete(JSONObject lessonNote){
        String nonce = UUID.randomUUID().toString();
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.lesson.getValue());
                put("level", EventLevels.user.getValue());
                put("command", "delete-note");
                put("timestamp", System.currentTimeMillis());
                put("nonce", nonce);
                put("data", lessonNote);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    public void pushLessonNoteEdit(JSONObject lessonNote){
        String nonce = UUID.randomUUID().toString();
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.lesson.getValue());
                put("level", EventLevels.user.getValue());
                put("command", "save-note");
                put("timestamp", System.currentTimeMillis());
                put("nonce", nonce);
                put("data", lessonNote);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    /**
     * Playback progress is recorded at system level, unlike the user-level actions around it.
     */
    public void pushLessonProgress(JSONObject progressive){
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.lesson.getValue());
                put("level", EventLevels.system.getValue());
                put("command", "progress");
                put("timestamp", System.currentTimeMillis());
                put("nonce", UUID.randomUUID().toString());
                put("data", progressive);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    public void pushLessonUserCompleted(boolean isUserCompleted, JSONObject sessionHash){
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.lesson.getValue());
                put("level", EventLevels.user.getValue());
                // true sends "complete" and false sends "undocomplete".
                put("command", isUserCompleted?"complete":"undocomplete");
                put("timestamp", System.currentTimeMillis());
                put("nonce", UUID.randomUUID().toString());
                put("data", sessionHash);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    public void pushWorkshopRegisteration(JSONObject rsvp){
        String nonce = UUID.randomUUID().toString();
        JSONObject event = new JSONObject(){
            {
                put("source", SourceTypes.mobile.getValue());
                put("eventType", EventTypes.workshop.getValue());
                put("level", EventLevels.user.getValue());
                put("command", "rsvp");
                put("timestamp", System.currentTimeMillis());
                put("nonce", nonce);
                put("data", rsvp);
            }
        };
        JSONArray queue = this.loadQueue();
        queue.add(event);
        this.saveQueue(queue);
    }

    /**
     * Cancels any pending run before posting a new one. For example, three calls 300 ms apart
     * cause a single upload one second after the last call.
     */
    public void upload() {
        this.debouncer.removeCallbacksAndMessages(null);
        this.debouncer.postDelayed(
            new Runnable() {
                public void run() {
                    uploadDebounced();
                }
            },
            1000
        );
    }

    public void uploadDebounced() {
        if(this.isUploading)
            return;
        this.isUploading = true;

        JSONArray queue = this.loadQueue();
        // An empty queue clears the flag again; otherwise later uploads would always return early.
        if(queue.size() < 1){
            this.isUploading = false;
            return;
        }

        final JSONArray data = new JSONArray();
        // Takes events from the front, so with 120 queued the first 50 are sent and 70 remain.
        while(queue.size() > 0 && data.size() < 50)
            data.add(queue.remove(0));
        // The shortened queue is saved before the request, so pushes made during the request
        // append to it. Until the callback runs, the batch exists only in data.
        this.saveQueue(queue);

        Api.getInstance().post(
            Api.ENDPOINT_BASE_URL + "/v2.4/m/event/batch/",
            data,
            new Api.ApiResolvedCallback() {
                public void onResolved(Throwable error, Api.ApiResponse response) {
                    // Cleared before the status check, so the retry scheduled below, or any other
                    // upload, can start a new batch.
                    isUploading = false;
                    if (
                        response.getStatusCode() >= 200 &&
                        response.getStatusCode() < 300
                    ) {
                        //Cool, things got there ok.
                    } else {
                        //Meh something went wrong. Place it back in the queue unfortunately, and try again later.
                        Log.e(TAG, "Failed to POST event data, will try again later.");
                        FirebaseCrashlytics.getInstance().log("Failed to POST event data, will try again later.");
                        // The queue is reloaded because it may have grown during the request. The
                        // failed batch goes to the end, so in the 120 example the 70 older
                        // leftovers and any newer events are sent before the returned 50.
                        JSONArray _queue =  loadQueue();
                        for(int i = 0; i < data.size(); i++){
                            _queue.add((JSONObject) data.get(i));
                        }
                        saveQueue(_queue);

                        // Retries after the one-second debounce, and keeps doing so for as long as
                        // posts fail.
                        upload();
                    }
                }
            }
        );
    }
}
