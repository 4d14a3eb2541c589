/*
 * Models a user's viewing session for one course and keeps it in step with cached API JSON. The
 * constructor parses a session object into lesson sessions keyed by lesson hash and notes grouped
 * by lesson hash. toJson writes the same keys back, so a session can round-trip through the cache.
 * index and show fetch sessions through Api.getCached and resolve a jdeferred promise. The patch
 * overloads work on the cached copy instead: each reads the session JSON, rebuilds a
 * CourseSession, changes it, and stores toJson back with a meta map holding the URL; the playback
 * patch also needs the cached course to recompute progress.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import in.mjg.frontendmasters.common.misc.Pair;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class CourseSession implements Serializable
{
    private final static String TAG = "CourseSession";

    /**
     * Stored under the JSON key "id"; index copies the top-level session id into each course entry
     * so this field is set on every course.
     */
    private String sessionId;
    private String hash;
    private String lastLessonHash;
    private Long lastWatched;
    private Double percentViewed;
    private Boolean bookmarked = false;

    /**
     * Keyed by lesson hash; every lesson-level patch looks entries up here by the hash it was
     * given.
     */
    private Map<String, LessonSession> lessonSessions = new HashMap<String, LessonSession>();
    /**
     * Keyed by lesson hash, each list sorted by ascending position; toJson flattens these lists
     * and the constructor regroups them.
     */
    private Map<String, List<NoteSession>> noteSessions = new HashMap<String, List<NoteSession>>();

    /**
     * Every field is optional: a missing key leaves the field at its default, which is null except
     * bookmarked (false) and the two empty maps.
     */
    public CourseSession(JSONObject data){
        if (data.getString("id") != null)
            this.sessionId = data.getString("id");

        if (data.getString("hash") != null)
            this.hash = data.getString("hash");

        if (data.getString("lastLessonHash") != null)
            this.lastLessonHash = data.getString("lastLessonHash");

        if (data.getLong("lastWatched") != null)
            this.lastWatched = data.getLong("lastWatched");

        if (data.getDouble("percentViewed") != null)
            this.percentViewed = data.getDouble("percentViewed");

        if (data.getBoolean("bookmarked") != null)
            this.bookmarked = data.getBoolean("bookmarked");

        if (data.getJSONArray("lessons") != null) {
            JSONArray lessonSessionsData = data.getJSONArray("lessons");
            for (int i = 0; i < lessonSessionsData.size(); i++) {
                LessonSession s = new LessonSession(lessonSessionsData.getJSONObject(i));
                // Two lesson entries with the same hash collapse into one, and the later one in
                // the array wins.
                this.lessonSessions.put(s.getHash(), s);
            }
        }

        if (data.getJSONArray("notes") != null){
            JSONArray noteSessionsData = data.getJSONArray("notes");
            for (int i = 0; i < noteSessionsData.size(); i++) {
                NoteSession s = new NoteSession(noteSessionsData.getJSONObject(i));
                List<NoteSession> lessonNotes = this.noteSessions.get(s.getLessonHash());
                if (lessonNotes == null)
                    lessonNotes = new ArrayList<NoteSession>();
                lessonNotes.add(s);
                // The put is needed because a freshly created list is not yet in the map; for an
                // existing list it is a harmless re-put.
                this.noteSessions.put(s.getLessonHash(), lessonNotes);
            }

            // Sorting happens only after all notes are grouped, so each lesson's list ends up
            // ordered by position in seconds, for example 30, 95, 400.
            for (List<NoteSession> list : this.noteSessions.values())
                Collections.sort(list, new Comparator<NoteSession>() {
                    @Override
                    public int compare(NoteSession a, NoteSession b) {
                        return a.getPosition().compareTo(b.getPosition());
                    }
                });
        }
    }

    /* Models */
    public static Promise index(Map<String, Object> parameters, Api.HTTPCachePolicy cachePoliciy){
        // The promise resolves with the ApiResponse itself, whose result has been set to the list
        // of CourseSession objects, or rejects with the request error.
        final Deferred deferred = new DeferredObject();
        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/";
        Api.getInstance().getCached(url, parameters,  cachePoliciy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null)
                    deferred.reject(err);
                else {
                    JSONObject data = (JSONObject)response.getJson();

                    String sessionId = data.getString("id");
                    // A response without "courses" yields an empty result list rather than a
                    // failure.
                    JSONArray courseData = data.getJSONArray("courses");
                    if (courseData == null)
                        courseData = new JSONArray();

                    for (int i = 0; i < courseData.size(); i++)
                        courseData.getJSONObject(i).put("id", sessionId);
                    response.setResult(Api.toObjectList(courseData, CourseSession.class));
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Adds or replaces the note with noteHash under lessonHash in the cached session and returns
     * the updated session with the new note. Both pair values are null when the session is not
     * cached.
     */
    public static Pair<CourseSession, NoteSession> patch(String courseId, final String lessonHash, final String noteHash, final Long position, final String text){
        String sessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";
        JSON sessionJson = Cache.getInstance().getJson(sessionURL);
        if (sessionJson == null)
            return new Pair<CourseSession, NoteSession>(null, null);

        CourseSession session = new CourseSession((JSONObject)sessionJson);
        final List<NoteSession> emptyList = new ArrayList<NoteSession>();
        List<NoteSession> lessonList = (session.noteSessions.get(lessonHash) != null) ?
                session.noteSessions.get(lessonHash): emptyList;
        // The copy into a new ArrayList is required because Guava's toList returns an immutable
        // list, and the add below would otherwise fail. Dropping any note with the same hash turns
        // a repeated save into an edit rather than a duplicate.
        lessonList = new ArrayList<NoteSession>(FluentIterable.from(lessonList)
                .filter(new Predicate<NoteSession>() {
                    @Override
                    public boolean apply(@NullableDecl NoteSession a) {
                        return !a.getHash().equals(noteHash);
                    }
                })
                .toList());

        // Uses the same keys the NoteSession constructor reads, so the new note parses like one
        // that came from the server.
        NoteSession note = new NoteSession(new JSONObject(){{
            put("id", noteHash);
            put("lessonHash", lessonHash);
            put("body", text);
            put("lessonSeconds", position);
        }});
        lessonList.add(note);
        // Re-sorting keeps the lesson's notes ordered by position after the new note is appended
        // at the end.
        Collections.sort(lessonList, new Comparator<NoteSession>() {
            @Override
            public int compare(NoteSession a, NoteSession b) {
                return a.getPosition().compareTo(b.getPosition());
            }
        });
        session.noteSessions.put(lessonHash, lessonList);

        JSONObject session_ = session.toJson();
        Map<String, Serializable> meta = new HashMap<String, Serializable>();
        meta.put("url", sessionURL);
        Cache.getInstance().putJson(sessionURL, session_, meta);
        return new Pair<CourseSession, NoteSession>(session, note);
    }

    // BOOKMARKS
    public static CourseSession patch(String courseId, Boolean bookmarked){
        // Returns null without writing when the session is not cached; otherwise only the
        // bookmarked flag changes before the session is written back.
        String sessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";
        JSON sessionJson = Cache.getInstance().getJson(sessionURL);
        if (sessionJson == null)
            return null;
        CourseSession session = new CourseSession((JSONObject) sessionJson);
        session.setBookmarked(bookmarked);
        JSONObject session_ = session.toJson();
        Map<String, Serializable> meta = new HashMap<String, Serializable>();
        meta.put("url", sessionURL);
        Cache.getInstance().putJson(sessionURL, session_, meta);
        return session;
    }

    /**
     * Sets the user-completed flag for one lesson, creating an empty lesson session first if the
     * cached session has none for that hash. Returns null when the session is not cached.
     */
    public static CourseSession patch(String courseId, final String lessonHash, Boolean userCompleted){
        String sessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";
        JSON sessionJson = Cache.getInstance().getJson(sessionURL);
        if (sessionJson == null)
            return null;
        CourseSession session = new CourseSession((JSONObject)sessionJson);
        LessonSession lessonSession = session.getLessonSessions().get(lessonHash);
        if (lessonSession == null){
            JSONObject lessonSession_ = new JSONObject();
            lessonSession_.put("hash", lessonHash);
            lessonSession = new LessonSession(lessonSession_);
            session.getLessonSessions().put(lessonHash, lessonSession);
        }

        lessonSession.setUserCompleted(userCompleted);
        JSONObject session_ = session.toJson();
        Map<String, Serializable> meta = new HashMap<String, Serializable>();
        meta.put("url", sessionURL);
        Cache.getInstance().putJson(sessionURL, session_, meta);
        return session;
    }

    // PLAYBACK STATUS
    public static CourseSession patch(String courseId, String lessonHash, Double percent, List<Integer> newRange){
        // Records one watched range for a lesson and refreshes progress in both the per-course
        // cache and the session index cache. The cached course is required because
        // recalculateProgress weights each lesson by its duration; if either course or session is
        // missing, nothing is written.
        final String courseURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/" + courseId + "/";
        final String sessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";

        JSON courseJson = Cache.getInstance().getJson(courseURL);
        if (courseJson == null)
            return null;

        JSON sessionJson = Cache.getInstance().getJson(sessionURL);
        if (sessionJson == null)
            return null;

        Course course = new Course((JSONObject)courseJson);
        CourseSession session = new CourseSession((JSONObject)sessionJson);

        LessonSession lessonSession = session.getLessonSessions().get(lessonHash);
        if (lessonSession == null){
            JSONObject lessonSession_ = new JSONObject();
            lessonSession_.put("hash", lessonHash);
            lessonSession = new LessonSession(lessonSession_);
            session.getLessonSessions().put(lessonHash, lessonSession);
        }

        // newRange is expected as a [start, end) pair in seconds, the shape
        // LessonSession.recalculateProgress reads.
        lessonSession.getRanges().add(newRange);
        lessonSession.setLastPercent(percent);
        session.setLastLessonHash(lessonHash);
        // Stored as milliseconds since the epoch.
        session.setLastWatched(System.currentTimeMillis());
        session.recalculateProgress(course);

        JSONObject session_ = session.toJson();
        Map<String, Serializable> meta = new HashMap<String, Serializable>();
        meta.put("url", sessionURL);
        Cache.getInstance().putJson(sessionURL, session_, meta);

        final String indexSessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/";
        JSONObject indexSessionJson = (JSONObject)Cache.getInstance().getJson(indexSessionURL);
        // When the index is not cached the method returns null, although the per-course session
        // has already been written above.
        if (indexSessionJson == null)
            return null;

        JSONArray indexSessionCollection_ = new JSONArray();
        JSONArray indexSessionCollection = indexSessionJson.getJSONArray("courses");
        if (indexSessionCollection == null)
            indexSessionCollection = new JSONArray();

        // Rebuilds the index list without the entry whose hash matches this session, then appends
        // the fresh copy. With courses [A, B, C] and this session B, the result is [A, C, B], so
        // the most recently watched course ends up last.
        for (int i = 0; i < indexSessionCollection.size(); i++){
            JSONObject indexSession_ = indexSessionCollection.getJSONObject(i);
            if (!indexSession_.getString("hash").equals(session.getHash()))
                indexSessionCollection_.add(indexSession_);
        }
        indexSessionCollection_.add(session.toJson());
        indexSessionJson.put("courses", indexSessionCollection_);

        // The meta map is reused, so its "url" entry is overwritten to point at the index URL
        // before the second write.
        meta.put("url", indexSessionURL);
        Cache.getInstance().putJson(indexSessionURL, indexSessionJson, meta);
        return session;
    }

    /**
     * Deletes the note with noteHash from the lesson's notes. When the lesson has no note list the
     * session is returned as read, and the cache is not rewritten.
     */
    public static CourseSession patch(String courseId, final String lessonHash, final String noteHash){
        String sessionURL = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";
        JSON sessionJson = Cache.getInstance().getJson(sessionURL);
        if (sessionJson == null)
            return null;

        CourseSession session = new CourseSession((JSONObject)sessionJson);
        List<NoteSession> lessonNotes = session.noteSessions.get(lessonHash);
        if (lessonNotes == null)
            return session;

        lessonNotes = FluentIterable.from(lessonNotes)
                .filter(new Predicate<NoteSession>() {
                    @Override
                    public boolean apply(@NullableDecl NoteSession s) {
                        return !s.getHash().equals(noteHash);
                    }
                }).toList();
        session.noteSessions.put(lessonHash, lessonNotes);
        JSONObject session_ = session.toJson();
        Map<String, Serializable> meta = new HashMap<String, Serializable>();
        meta.put("url", sessionURL);
        Cache.getInstance().putJson(sessionURL, session_, meta);
        return session;
    }

    /**
     * Resolves with the ApiResponse whose result is the single parsed CourseSession, or rejects
     * with the request error.
     */
    public static Promise show(Object courseId, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy){
        final Deferred deferred = new DeferredObject();
        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/" + courseId + "/";
        Api.getInstance().getCached(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null)
                    deferred.reject(err);
                else{
                    JSONObject data = (JSONObject)response.getJson();
                    response.setResult(new CourseSession(data));
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Adds a default lesson session for every lesson of the course that has none, walking chapters
     * in order; existing entries are left untouched.
     */
    public void fillMissingLessons(Course course){
        for (Chapter chapter : course.getChapters())
            for (Lesson lesson : chapter.getLessons()){
                String lessonHash = lesson.getHash();
                if (this.lessonSessions.containsKey(lessonHash))
                    continue;

                JSONObject lessonSession = new JSONObject();
                lessonSession.put("hash", lessonHash);

                this.lessonSessions.put(lessonHash, new LessonSession(lessonSession));
            }
    }

    public Boolean getBookmarked() {
        return bookmarked;
    }

    public String getHash() {
        return hash;
    }

    public String getLastLessonHash() {
        return lastLessonHash;
    }

    public Long getLastWatched() {
        return lastWatched;
    }

    public Map<String, LessonSession> getLessonSessions() {
        return lessonSessions;
    }

    public Map<String, List<NoteSession>> getNoteSessions() {
        return noteSessions;
    }

    public Double getPercentViewed() {
        return percentViewed;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Searches every lesson's notes, returning the first note whose hash matches, or null when
     * none matches.
     */
    public NoteSession note(String hash){
        for (List<NoteSession> ss : this.noteSessions.values())
            for (NoteSession s : ss)
                if (s.getHash().equals(hash))
                    return s;
        return null;
    }

    /**
     * Computes course progress as each lesson's viewed fraction weighted by its share of the
     * course duration. With a 100-second course, a 40-second lesson at 0.5 and a 60-second lesson
     * at 1.0 give 0.2 + 0.6 = 0.8. Lessons without a session add nothing, and sessions for lessons
     * absent from the course are ignored.
     */
    public void recalculateProgress(Course course){
        double courseProgress = 0;
        for (Chapter chapter : course.getChapters())
            for (Lesson lesson : chapter.getLessons()){
                LessonSession ls = this.lessonSessions.get(lesson.getHash());
                if (ls == null)
                    continue;

                // Each lesson's own percentage is recomputed from its ranges first, so the
                // weighted sum uses fresh values.
                ls.recalculateProgress(lesson);

                Double lessonSpread = lesson.getDurationSeconds() / course.getDurationSeconds();
                courseProgress += ls.getPercentViewed() * lessonSpread;
            }
        this.percentViewed = courseProgress;
    }

    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setLastLessonHash(String lastLessonHash) {
        this.lastLessonHash = lastLessonHash;
    }

    public void setLastWatched(Long lastWatched) {
        this.lastWatched = lastWatched;
    }

    /**
     * Writes the same keys the constructor reads. Notes from all lessons go into one flat array,
     * because the constructor regroups them by lessonHash.
     */
    public JSONObject toJson(){
        JSONObject data = new JSONObject();
        data.put("id", this.sessionId);
        data.put("hash", this.hash);
        data.put("lastLessonHash", this.lastLessonHash);
        data.put("lastWatched", this.lastWatched);
        data.put("percentViewed", this.percentViewed);
        data.put("bookmarked", this.bookmarked);

        JSONArray lessonSessions_ = new JSONArray();
        for (LessonSession lessonSession : this.lessonSessions.values())
            lessonSessions_.add(lessonSession.toJson());
        data.put("lessons", lessonSessions_);

        JSONArray noteSessions_ = new JSONArray();
        for (List<NoteSession> ns : this.noteSessions.values())
            for (NoteSession n : ns)
                noteSessions_.add(n.toJson());
        data.put("notes", noteSessions_);
        return data;
    }
}
