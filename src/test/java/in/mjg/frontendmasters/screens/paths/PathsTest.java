/*
 * Checks the learning-path and bootcamp screens against the fake server: the row sequence, which
 * progress links are lit, the texts shown and the drawer navigation. rows() turns the list into
 * short cell names, marking each progress cell as lit or not. Most tests edit the server's path or
 * user data first, then either follow the drawer from home or build PathActivity directly with a
 * pathHash extra. One test calls Path.progress directly, with no screen.
 */
package in.mjg.frontendmasters.screens.paths;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Path;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.paths.views.PathProgressEndCellView;
import in.mjg.frontendmasters.screens.paths.views.PathProgressLinkCellView;
import in.mjg.frontendmasters.screens.paths.views.PathProgressStartCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The height keeps every path row a child of listView, since rows() reads only children that are
 * laid out.
 */
@Config(qualifiers = "h2000dp")
public class PathsTest extends AppTestCase {

    /** The rows as cell names; a progress cell ends in "+" when lit, "-" when not. */
    static List<String> rows(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            // For example, PathProgressLinkCellView loses its leading Path and trailing CellView
            // and becomes ProgressLink.
            String name = cell.getClass().getSimpleName().replaceAll("^Path|^Bootcamp|CellView$|View$", "");
            // Only the three progress cell types have a link bar. For the link cell, its top link
            // is the one checked.
            View link = cell instanceof PathProgressLinkCellView ? ((PathProgressLinkCellView) cell).topVerticalLinkView
                    : cell instanceof PathProgressStartCellView ? ((PathProgressStartCellView) cell).verticalLinkView
                    : cell instanceof PathProgressEndCellView ? ((PathProgressEndCellView) cell).verticalLinkView : null;
            int lit = activity.getResources().getColor(R.color.primary);
            // A progress cell gets "+" when its link's ColorDrawable colour equals
            // R.color.primary. A background of another drawable type would throw
            // ClassCastException.
            rows.add(link == null ? name : name + (((ColorDrawable) link.getBackground()).getColor() == lit ? "+" : "-"));
        }
        return rows;
    }

    @Test
    public void learningPathFromTheDrawer() {
        Activity home = launch("sam");
        // sam's drawer has no Bootcamp entry. bea, used below, opens the bootcamp from hers.
        assertFalse(texts(home).contains("Bootcamp"));
        tap(home, "Learning Paths");
        PathGroupsActivity groups = follow(home, PathGroupsActivity.class);
        idleUntil("path groups", () -> texts(groups).contains("Performance Specialist"));
        assertTrue(texts(groups).containsAll(asList("Learning Paths", "41%", "Beginner Web Developer", "Specialties")));

        tap(groups, "Beginner Web Developer");
        PathActivity path = follow(groups, PathActivity.class);
        idleUntil("path", () -> texts(path).contains("Elective Coursework"));
        // sam finished git-intro and is a third of the way: notes come before their course, links light as far as progress
        assertEquals(asList("Info", "SectionHeader", "ProgressStart+", "CourseComplete", "ProgressLink+", "Note", "ProgressLink-",
                "CourseInProgress", "ProgressLink-", "CourseInProgress", "ProgressEnd-", "SectionHeader", "CourseInProgress"), rows(path));
        assertTrue(texts(path).containsAll(asList("41%", "Git In Depth", "Take your time with functions before moving on.", "Intro to React")));

        tap(path, "JavaScript First Steps");
        Intent course = shadowOf(path).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("js-basics", course.getStringExtra("courseHash"));
    }

    @Test
    public void finishedCoursesDropTheirNotesAndLightTheWholePath() {
        login("sam", "sam-pass");
        JSONArray courses = server.user("sam").getJSONObject("session").getJSONArray("courses");
        // The second course at 0.99 counts as finished too. Both become CourseComplete, the note
        // before the second course drops, and every link including the end lights up, giving 100%.
        courses.getJSONObject(0).put("percentViewed", 1.0);
        courses.getJSONObject(1).put("percentViewed", 0.99);
        PathActivity path = Robolectric.buildActivity(PathActivity.class, new Intent().putExtra("pathHash", "beginner")).setup().get();
        idleUntil("path", () -> texts(path).contains("Elective Coursework"));
        assertEquals(asList("Info", "SectionHeader", "ProgressStart+", "CourseComplete", "ProgressLink+", "CourseComplete", "ProgressLink+",
                "CourseInProgress", "ProgressEnd+", "SectionHeader", "CourseInProgress"), rows(path));
        assertTrue(texts(path).contains("100%"));
    }

    @Test
    public void coursesMissingFromTheCourseListGetNoRow() {
        login("sam", "sam-pass");
        // bootcamp courses are listed to the bootcamp's members only
        server.path("beginner").getJSONArray("core").add(1, JSON.parseObject("{\"hash\": \"bc-html\"}"));
        // The expected rows equal those of the unchanged path, so neither added hash produces a
        // row.
        server.path("beginner").getJSONArray("electives").add(JSON.parseObject("{\"hash\": \"bc-js\"}"));
        PathActivity path = Robolectric.buildActivity(PathActivity.class, new Intent().putExtra("pathHash", "beginner")).setup().get();
        idleUntil("path", () -> texts(path).contains("Elective Coursework"));
        assertEquals(asList("Info", "SectionHeader", "ProgressStart+", "CourseComplete", "ProgressLink+", "Note", "ProgressLink-",
                "CourseInProgress", "ProgressLink-", "CourseInProgress", "ProgressEnd-", "SectionHeader", "CourseInProgress"), rows(path));
    }

    @Test
    public void unknownPathIsNotFound() {
        login("sam", "sam-pass");
        PathActivity path = Robolectric.buildActivity(PathActivity.class, new Intent().putExtra("pathHash", "no-such-path")).setup().get();
        idleUntil("empty panel", () -> texts(path).contains("Learning path not found."));
    }

    @Test
    public void progressAveragesCoreCoursesCountingNearlyFinishedAsDone() {
        Map<String, CourseSession> sessions = new HashMap<>();
        sessions.put("a", new CourseSession(JSON.parseObject("{\"percentViewed\": 0.99}")));
        sessions.put("b", new CourseSession(JSON.parseObject("{\"percentViewed\": 0.5}")));
        sessions.put("e", new CourseSession(JSON.parseObject("{\"percentViewed\": 1.0}")));
        Path path = new Path(JSON.parseObject("{\"core\": [{\"hash\": \"a\"}, {\"hash\": \"b\"}, {\"hash\": \"c\"}], \"electives\": [{\"hash\": \"e\"}]}"));
        // Worked example: a at 0.99 counts as 1, b as 0.5, and c has no session so it counts 0.
        // That gives (1 + 0.5 + 0) / 3 = 0.5, and the elective e is left out. A path with no
        // courses gives NaN.
        assertEquals(0.5, path.progress(sessions), 1e-9);
        assertTrue(new Path(new JSONObject()).progress(sessions).isNaN());
    }

    @Test
    public void bootcampFromTheDrawerRefreshesTheUser() {
        Activity home = launch("bea");
        // The name changes on the server only after home is showing, so it can reach
        // User.getCurrent only through a refresh when the bootcamp opens.
        server.user("bea").put("displayName", "Bea Refreshed");
        tap(home, "Bootcamp");
        BootcampActivity bootcamp = follow(home, BootcampActivity.class);
        idleUntil("bootcamp", () -> texts(bootcamp).contains("Bootcamp: JavaScript"));
        assertEquals("Bea Refreshed", User.getCurrent(null).getDisplayName());
        assertEquals(asList("Info", "SectionHeader", "ProgressStart+", "CourseInProgress", "ProgressLink-", "Note", "ProgressLink-",
                "CourseInProgress", "ProgressEnd-"), rows(bootcamp));
        assertTrue(texts(bootcamp).containsAll(asList("Free Web Bootcamp", "18%", "Bootcamp: HTML and CSS", "Finish the HTML course first.")));
    }

    @Test
    public void enrollWhereTheStoredUserStillOffersTheBootcamp() {
        Activity home = launch("bea");
        // a permission that is there but false offers the enrollment as a missing one does
        server.user("bea").getJSONObject("permissions").put("bootcamp", false);
        tap(home, "Bootcamp");
        BootcampActivity bootcamp = follow(home, BootcampActivity.class);
        idleUntil("enroll offer", () -> texts(bootcamp).contains("Enroll in the bootcamp to see its content."));
        // Enrolling sets the server-side permission to true, and the same screen then shows the
        // content with a congratulation.
        tap(bootcamp, "Enroll");
        idleUntil("bootcamp", () -> texts(bootcamp).contains("Bootcamp: JavaScript"));
        assertTrue(texts(bootcamp).contains("Congratulations! You are now enrolled in the Bootcamp."));
        assertTrue(server.user("bea").getJSONObject("permissions").getBooleanValue("bootcamp"));
    }
}
