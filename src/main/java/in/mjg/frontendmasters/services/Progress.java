/*
 * Turns user actions on courses and lessons into queued Event entries and also applies them to the
 * locally stored CourseSession. Each record method first queues the event and calls upload, so the
 * change reaches the server even when the local patch returns null. It then patches the session
 * through CourseSession.patch, fills in lessons the session lacks from the course, and broadcasts
 * the patched session under MESSAGE_PROGRESS_UPDATED_SESSION. init only stores a context.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.common.misc.Pair;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.models.NoteSession;

import java.util.ArrayList;
import java.util.List;

public class Progress {

    private static final String TAG = "Progress";

    /**
     * Message name for the Messenger broadcast carrying the patched CourseSession after any
     * successful record call.
     */
    public static final String MESSAGE_PROGRESS_UPDATED_SESSION = "services::progress::updated::session";

    private static Progress instance = null;

    private Context context;

    private Progress() {
    }

    public static synchronized Progress getInstance() {
        if (instance == null) {
            instance = new Progress();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    public void init(Context appContext) {
        this.context = appContext;
    }

    public void recordCourseBookmarked(Course course, final CourseSession session, final String courseHash, final boolean isBookmarked) {
        String sessionId = session.getSessionId();

        JSONObject sessionHash = new JSONObject() {
            {
                put("vsId", sessionId);
                put("targetHash", courseHash);
            }
        };
        // The bookmark event identifies the course by its hash, with vsId set to the session id.
        Event.getInstance().pushCourseBookmarkedChange(isBookmarked, sessionHash);

        Event.getInstance().upload();

        CourseSession patched = CourseSession.patch(courseHash, isBookmarked);
        if (patched == null)
            return;
        patched.fillMissingLessons(course);

        Messenger.getInstance().trigger(MESSAGE_PROGRESS_UPDATED_SESSION, patched);
    }

    public void recordDeletedNote(Course course, final CourseSession session, final String lessonHash, final String noteId) {
        final String sessionId = session.getSessionId();
        final String courseSlug = course.getSlug();

        JSONObject jsonNote = new JSONObject() {
            {
                put("vsId", sessionId);
                put("courseSlug", courseSlug);
                put("lessonHash", lessonHash);
                put("noteId", noteId);
            }
        };
        Event.getInstance().pushLessonNoteDelete(jsonNote);

        Event.getInstance().upload();

        // A null patch means there was nothing to update locally; the event is still queued and no
        // broadcast is sent.
        CourseSession patched = CourseSession.patch(course.getHash(), lessonHash, noteId);
        if (patched == null)
            return;
        patched.fillMissingLessons(course);

        Messenger.getInstance().trigger(MESSAGE_PROGRESS_UPDATED_SESSION, patched);
    }

    public void recordLessonProgress(Course course, final CourseSession session, final String lessonHash, final Double duration, final int startSecond, final int stopSecond, final float playbackSpeed) {
        // An empty or reversed range records nothing: no event, no patch and no review activity.
        if (startSecond >= stopSecond)
            return;

        String sessionId = session.getSessionId();
        // Share of the lesson covered by this range. For example, start 30, stop 90 and a duration
        // of 300.0 give 60 / 300.0 = 0.2; the Double divisor makes the division non-integer.
        final Double percentViewed = (stopSecond - startSecond) / duration;

        Log.i(TAG, "progress:" + lessonHash + ":" + startSecond + ":" + stopSecond + ":" + playbackSpeed);

        JSONObject progress = new JSONObject() {
            {
                put("vsId", sessionId);
                put("lessonHash", lessonHash);
                put("percentViewed", percentViewed);
                put("rate", playbackSpeed);
                put("rangeViewed", new ArrayList<Integer>() {
                    {
                        add(startSecond);
                        add(stopSecond);
                    }
                });
            }
        };
        Event.getInstance().pushLessonProgress(progress);

        Event.getInstance().upload();

        // Position-based completion, measured from the lesson start: with stop 90 and duration
        // 300.0 this is 0.3.
        Double percentComplete = stopSecond / duration;
        List<Integer> rangeViewed = new ArrayList<>();
        rangeViewed.add(startSecond);
        rangeViewed.add(stopSecond);
        CourseSession patched = CourseSession.patch(course.getHash(), lessonHash, percentComplete, rangeViewed);
        if (patched == null)
            return;

        // Review receives the watched seconds (60 in the example above), but only when the local
        // patch succeeded.
        Review.getInstance().pushVideoActivity(course.getHash(), new Long(stopSecond - startSecond));

        patched.fillMissingLessons(course);

        Messenger.getInstance().trigger(MESSAGE_PROGRESS_UPDATED_SESSION, patched);
    }

    public void recordLessonUserCompleted(Course course, final CourseSession session, final String lessonHash, final boolean isUserCompleted) {
        LessonSession lessonSession = session.getLessonSessions().get(lessonHash);
        // Skips the call when the lesson already has the requested flag. A lesson with no session
        // entry always goes through.
        if (lessonSession != null && lessonSession.getUserCompleted() == isUserCompleted)
            return;

        String sessionId = session.getSessionId();

        JSONObject sessionHash = new JSONObject() {
            {
                put("vsId", sessionId);
                put("lessonHash", lessonHash);
            }
        };
        Event.getInstance().pushLessonUserCompleted(isUserCompleted, sessionHash);

        Event.getInstance().upload();

        CourseSession patched = CourseSession.patch(course.getHash(), lessonHash, isUserCompleted);
        if (patched == null)
            return;
        patched.fillMissingLessons(course);

        Messenger.getInstance().trigger(MESSAGE_PROGRESS_UPDATED_SESSION, patched);
    }

    public Pair<CourseSession, NoteSession> recordSubmitNote(Course course, final CourseSession session, final Lesson lesson, final String noteId, final String text, final Long position) {
        // Returns null without queuing anything when the course, session or playback position is
        // missing.
        if (course == null || session == null || position == null)
            return null;

        final String sessionId = session.getSessionId();
        String courseHash = course.getHash();
        final String courseSlug = course.getSlug();
        final String lessonHash = lesson.getHash();

        JSONObject jsonNote = new JSONObject() {
            {
                put("vsId", sessionId);
                put("courseSlug", courseSlug);
                put("lessonHash", lessonHash);
                put("lessonSeconds", position);
                put("text", text);
            }
        };
        String nonce;
        // A null noteId means a new note: the event's nonce becomes its id. An edit instead adds
        // noteId to the event data and patches under that same id.
        if (noteId == null) {
            nonce = Event.getInstance().pushLessonNoteAdd(jsonNote);
        } else {
            jsonNote.put("noteId", noteId);
            Event.getInstance().pushLessonNoteEdit(jsonNote);
            nonce = noteId;
        }

        Event.getInstance().upload();

        // The returned pair holds the patched session and the note entry. The method returns it
        // only when the session part is non-null.
        Pair<CourseSession, NoteSession> pair = CourseSession.patch(courseHash, lessonHash, nonce, position, text);
        CourseSession patched = pair.first;
        if (patched == null)
            return null;
        patched.fillMissingLessons(course);

        Messenger.getInstance().trigger(MESSAGE_PROGRESS_UPDATED_SESSION, patched);

        return pair;
    }
}
