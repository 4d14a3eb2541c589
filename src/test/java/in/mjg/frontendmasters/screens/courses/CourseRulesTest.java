/*
 * Builds the models directly from fastjson objects, with no screen. It checks how LessonSession
 * and CourseSession turn flat lists of watched ranges into a 0-to-1 fraction of a lesson or a
 * course. It also checks how `CourseSession.patch` keeps notes ordered by time. The note test
 * writes a session into Cache under its API URL and reads that entry back after each patch, so the
 * patches are observed through the cache.
 */
package in.mjg.frontendmasters.screens.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.models.NoteSession;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Cache;

import java.util.List;

import org.junit.Test;

/** The rules the course screen rests on: progress arithmetic and note order. */
public class CourseRulesTest extends AppTestCase {
    /**
     * A two-lesson course of 10 s and 30 s, 40 s in all. Every progress check measures against it.
     */
    private static final Course COURSE = new Course(JSON.parseObject("{\"hash\": \"c\", \"durationSeconds\": 40, \"lessonGroups\": [{\"title\": \"One\", \"lessons\": ["
            + "{\"hash\": \"a\", \"durationSeconds\": 10}, {\"hash\": \"b\", \"durationSeconds\": 30}]}]}"));

    /**
     * Parses a session for lesson `a` with the given flat ranges array and returns its fraction
     * viewed against the 10 s lesson `a` of COURSE.
     */
    private static double viewed(String ranges) {
        LessonSession session = new LessonSession(JSON.parseObject("{\"hash\": \"a\", \"ranges\": " + ranges + "}"));
        session.recalculateProgress(COURSE.lesson("a"));
        return session.getPercentViewed();
    }

    @Test
    public void watchedSecondsCountOnceWithoutTheRangesEnd() {
        assertEquals(1.0, viewed("[0, 10]"), 1e-9);
        // The pairs [0,3] and [2,5] cover seconds 0–2 and 2–4. Counting the shared second once and
        // leaving out each end gives 5 of 10 seconds, 0.5; including the ends would give 0.6.
        assertEquals(0.5, viewed("[0, 3, 2, 5]"), 1e-9);
        // A range running past the 10 s lesson does not push the fraction above 1.0.
        assertEquals(1.0, viewed("[0, 12]"), 1e-9);
        CourseSession session = new CourseSession(JSON.parseObject("{\"hash\": \"c\", \"lessons\": [{\"hash\": \"a\", \"ranges\": [0, 10]}, {\"hash\": \"b\", \"ranges\": [0, 15]}]}"));
        session.recalculateProgress(COURSE);
        // 10 of 10 s weighs 10/40, 15 of 30 s weighs 30/40
        assertEquals(0.625, session.getPercentViewed(), 1e-9);
    }

    @Test
    public void notesKeepTimeOrderThroughLoadEditAndDelete() {
        // The session endpoint URL for course `c` is the cache key, and the reads after each patch
        // use this same entry.
        String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/session/c/";
        // The notes are stored with n2 at 90 s before n1 at 30 s, so the expected "early late"
        // shows that loading sorts by `lessonSeconds`.
        Cache.getInstance().putJson(url, JSON.parseObject("{\"hash\": \"c\", \"notes\": ["
                + "{\"id\": \"n2\", \"lessonHash\": \"a\", \"lessonSeconds\": 90, \"body\": \"late\"},"
                + "{\"id\": \"n1\", \"lessonHash\": \"a\", \"lessonSeconds\": 30, \"body\": \"early\"},"
                + "{\"id\": \"n3\", \"lessonHash\": \"b\", \"lessonSeconds\": 5, \"body\": \"other\"}]}"), null);
        assertEquals("early late", bodies(new CourseSession((JSONObject) Cache.getInstance().getJson(url)).getNoteSessions().get("a")));

        // The new id n0 inserts a note at 60 s. Reusing n2 with 10 s moves it to the front, so an
        // edit re-sorts the list instead of appending.
        CourseSession.patch("c", "a", "n0", 60L, "middle");
        CourseSession.patch("c", "a", "n2", 10L, "moved");
        assertEquals("moved early middle", bodies(new CourseSession((JSONObject) Cache.getInstance().getJson(url)).getNoteSessions().get("a")));

        // The three-argument form deletes note n1 and returns the updated session. The note of
        // lesson `b` is untouched.
        CourseSession deleted = CourseSession.patch("c", "a", "n1");
        assertEquals("moved middle", bodies(deleted.getNoteSessions().get("a")));
        assertEquals("other", bodies(deleted.getNoteSessions().get("b")));
        // A course with no cached session gives null.
        assertNull(CourseSession.patch("missing", "a", "n1"));
    }

    /**
     * Joins the bodies with single spaces in list order, so one string comparison checks the whole
     * order.
     */
    private static String bodies(List<NoteSession> notes) {
        StringBuilder text = new StringBuilder();
        for (NoteSession note : notes) text.append(text.length() > 0 ? " " : "").append(note.getBody());
        return text.toString();
    }
}
