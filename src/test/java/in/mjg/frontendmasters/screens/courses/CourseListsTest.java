/*
 * Drives the course list screens through Robolectric against the `server` that AppTestCase
 * provides, and checks which course titles each list shows and in what order. Each test logs a
 * user in and builds a list activity with `setup()`. It then waits until the loading panel hides
 * and reads the titles back from the bound view holders of the RecyclerView. The very tall screen
 * qualifier lets every row be laid out at once, which `titles()` needs. One test limits the OkHttp
 * dispatcher of the API client to one request per host to force the order of responses, and
 * restores the limit in a finally block.
 */
package in.mjg.frontendmasters.screens.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.screens.SplashActivity;
import in.mjg.frontendmasters.screens.courses.views.CoursesCourseCellView;
import in.mjg.frontendmasters.screens.home.HomeActivity;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Downloader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A 4000dp-tall screen keeps every row of the longest list laid out. On a shorter screen some
 * adapter positions would have no bound view holder, `findViewHolderForAdapterPosition` would
 * return null, and `titles()` would fail.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class CourseListsTest extends AppTestCase {

    @Test
    public void drawerOpensAllCoursesNewestFirstAndATapOpensTheCourse() {
        login("sam", "sam-pass");
        // Starting from SplashActivity exercises the real launch path, and `follow()` takes the
        // activity it starts, expected to be HomeActivity for a logged-in user.
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        drawerItem(home, "All Courses").performClick();
        AllCoursesActivity all = follow(home, AllCoursesActivity.class);
        // The order is newest first, as the test name says. The two Web Performance versions sit
        // at opposite ends, so a sort by title would not give this list.
        assertEquals(Arrays.asList("Web Performance, v2", "TypeScript Fundamentals", "Intro to React", "APIs with Node.js",
            "CSS Grid and Flexbox", "JavaScript First Steps", "Git In Depth", "Web Performance"), titles(all));
        // The second row is TypeScript Fundamentals, so the started intent must carry its hash as
        // the `courseHash` extra.
        all.listView.getChildAt(1).performClick();
        Intent course = shadowOf(all).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("typescript", course.getStringExtra("courseHash"));
    }

    @Test
    public void eachListKeepsItsOwnCourses() {
        login("sam", "sam-pass");
        boolean[] cached = new boolean[1];
        // A one-element array lets the callback set a flag that the wait condition reads. The
        // course is fetched and awaited before its lesson download is registered, and the Offline
        // list is then expected to show exactly that course.
        Course.show("git-intro", null, Api.HTTPCachePolicy.PriorityFresh).done(r -> cached[0] = true);
        idleUntil("course", () -> cached[0]);
        Downloader.getInstance().add("git-intro", "git-objects");
        assertEquals(Arrays.asList("JavaScript First Steps", "CSS Grid and Flexbox"), titles(open(BookmarkedCoursesActivity.class)));
        assertEquals(Arrays.asList("CSS Grid and Flexbox"), titles(open(TrialCoursesActivity.class)));
        // Git In Depth is watched but neither bookmarked nor on trial, so each list applies its
        // own rule rather than sharing one set.
        assertEquals(Arrays.asList("JavaScript First Steps", "CSS Grid and Flexbox", "Git In Depth"), titles(open(WatchedCoursesActivity.class)));
        // The popular order differs from both the newest-first and the bookmarked order, and two
        // courses are left out, so this is its own list and not a re-sort.
        assertEquals(Arrays.asList("JavaScript First Steps", "Web Performance, v2", "CSS Grid and Flexbox", "TypeScript Fundamentals",
            "APIs with Node.js", "Git In Depth"), titles(open(PopularCoursesActivity.class)));
        assertEquals(Arrays.asList("Git In Depth"), titles(open(OfflineCoursesActivity.class)));

        // Logging in as a second user must replace the watched list, not merge with it.
        login("bea", "bea-pass");
        assertEquals(Arrays.asList("Bootcamp: HTML and CSS"), titles(open(WatchedCoursesActivity.class)));
    }

    @Test
    public void aCourseBookmarkedElsewhereJoinsTheListWhenItShowsAgain() throws Exception {
        login("sam", "sam-pass");
        ActivityController<BookmarkedCoursesActivity> controller = Robolectric.buildActivity(BookmarkedCoursesActivity.class).setup();
        BookmarkedCoursesActivity bookmarked = controller.get();
        // Waiting for the content panel and two titles fixes the starting point before the
        // server-side session changes.
        idleUntil("bookmarks", () -> visible(bookmarked, R.id.contentPanelView) && titles(bookmarked).size() == 2);
        // Marks the third course of the session as bookmarked on the server alone, so only a
        // reload can reveal it.
        server.user("sam").getJSONObject("session").getJSONArray("courses").getJSONObject(2).put("bookmarked", true);
        // back on the list, its courses answer before its sessions, as one request at a time does
        Field client = Api.class.getDeclaredField("shortTimeoutClient");
        client.setAccessible(true);
        Dispatcher network = ((OkHttpClient) client.get(Api.getInstance())).dispatcher();
        // With one request per host the list cannot settle on the courses answer alone. The new
        // bookmark must still join once the sessions answer arrives.
        network.setMaxRequestsPerHost(1);
        try {
            // This lifecycle sequence stands for leaving the screen and coming back to it.
            controller.pause().stop().restart().resume();
            // Waiting on the dispatcher counts, rather than on the UI, makes sure the later
            // request has finished as well.
            idleUntil("the sessions", () -> network.runningCallsCount() + network.queuedCallsCount() == 0);
        } finally {
            // Restored in finally so that a failed wait does not leave the limit at one. Five is
            // the OkHttp default per-host limit.
            network.setMaxRequestsPerHost(5);
        }
        assertEquals(Arrays.asList("JavaScript First Steps", "CSS Grid and Flexbox", "Git In Depth"), titles(bookmarked));
    }

    @Test
    public void listsWithNothingToShowSayTheirOwnMessage() {
        login("nina", "nina-pass");
        // The empty panel is shared, but each list puts its own message in it.
        assertEquals("No bookmarked courses found", panel(open(BookmarkedCoursesActivity.class), R.id.emptyPanelView));
        assertEquals("No watched courses found", panel(open(WatchedCoursesActivity.class), R.id.emptyPanelView));
        assertEquals("No offline courses found", panel(open(OfflineCoursesActivity.class), R.id.emptyPanelView));
    }

    @Test
    public void failedRequestShowsTheErrorPanelAndRetryLoads() {
        login("sam", "sam-pass");
        server.fail("");
        String error = panel(open(AllCoursesActivity.class), R.id.errorPanelView);
        // Whatever endpoint a list uses, each list is expected to show the same error text under
        // this failure.
        assertEquals(error, panel(open(OfflineCoursesActivity.class), R.id.errorPanelView));
        CoursesActivity watched = open(WatchedCoursesActivity.class);
        assertEquals(error, panel(watched, R.id.errorPanelView));
        // With only the courses request failing, a retry has to go back through the loading panel
        // before the error shows again. The two waits check these in order.
        server.fail("courses");
        retry(watched);
        idleUntil("reload", () -> visible(watched, R.id.loadingPanelView));
        idleUntil("error after the sessions loaded", () -> visible(watched, R.id.errorPanelView));
        // `fail(null)` lifts the failure so the next retry reaches content, and the watched list
        // again has its three courses.
        server.fail(null);
        retry(watched);
        idleUntil("courses", () -> visible(watched, R.id.contentPanelView));
        assertEquals(3, titles(watched).size());
    }

    @Test
    public void searchFiltersAndOrdersByScoreAndBackClosesItFirst() {
        login("sam", "sam-pass");
        CoursesActivity all = open(AllCoursesActivity.class);
        ((Toolbar) all.findViewById(R.id.toolbarView)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(all.searchView.isSearchOpen());
        EditText field = find(all.searchView, EditText.class).get(0);
        // The padded query still matches. JavaScript First Steps is included though its title
        // lacks the word, so more than the title is searched, and the order is neither list order
        // nor title order.
        field.setText(" Web ");
        assertEquals(Arrays.asList("Web Performance, v2", "Web Performance", "JavaScript First Steps"), titles(all));
        // For "perf" the first version now ranks above v2, the reverse of the "Web" result, so the
        // score decides the order.
        field.setText("perf");
        assertEquals(Arrays.asList("Web Performance", "Web Performance, v2"), titles(all));
        field.setText("ana");
        assertEquals(Arrays.asList("TypeScript Fundamentals", "Intro to React", "JavaScript First Steps"), titles(all));

        // The first Back only closes search and brings back all eight courses. Only the second
        // Back finishes the activity.
        all.onBackPressed();
        assertFalse(all.searchView.isSearchOpen());
        assertFalse(all.isFinishing());
        assertEquals(8, titles(all).size());
        all.onBackPressed();
        assertTrue(all.isFinishing());
    }

    /**
     * Builds the activity, then waits until the loading panel is no longer visible, whether
     * content, empty or error replaced it. The simple class name labels the wait.
     */
    private static <T extends CoursesActivity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idleUntil(type.getSimpleName(), () -> !visible(activity, R.id.loadingPanelView));
        return activity;
    }

    private static void retry(CoursesActivity activity) {
        // The lookup is scoped to the error panel, so only its retry button is clicked.
        activity.findViewById(R.id.errorPanelView).findViewById(R.id.retryButtonView).performClick();
    }

    private static boolean visible(CoursesActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String panel(CoursesActivity activity, int id) {
        // Asserting visibility first makes a test fail here rather than read text from a hidden
        // panel.
        assertTrue(visible(activity, id));
        return ((TextView) activity.findViewById(id).findViewById(R.id.messageTextView)).getText().toString();
    }

    private static List<String> titles(CoursesActivity activity) {
        // `settle()` is called before reading so the read follows pending work. Each position is
        // then read from its holder, which is null, and throws, if that row was never laid out.
        settle();
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.listView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((CoursesCourseCellView) list.findViewHolderForAdapterPosition(i).itemView).courseTitleLabelView.getText().toString());
        }
        return titles;
    }

    /**
     * Searches every RecyclerView in the home window for the row whose subtree holds a TextView
     * with exactly this text. An AssertionError names the item when none matches.
     */
    private static View drawerItem(HomeActivity home, String name) {
        for (RecyclerView list : find(home.getWindow().getDecorView(), RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (TextView text : find(list.getChildAt(i), TextView.class)) {
                    if (name.contentEquals(text.getText())) return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no drawer item " + name);
    }
}
