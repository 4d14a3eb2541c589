/*
 * Drives the home screen under Robolectric for several fake users and checks which cells the
 * dashboard list holds, what they show, and which screen each tap opens. It also covers the
 * review-solicitation and feedback flows. Each scenario logs in first, then builds SplashActivity
 * and follows it to HomeActivity. The helpers read rows by adapter position, so every row must be
 * laid out. Taps are checked by taking the next started intent from the activity's shadow; this
 * consumes the intent, so each later tap sees only its own. Review outcomes are read back through
 * Review's stored passive solicitation date.
 */
package in.mjg.frontendmasters.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.screens.SplashActivity;
import in.mjg.frontendmasters.screens.account.FeedbackActivity;
import in.mjg.frontendmasters.screens.courses.AllCoursesActivity;
import in.mjg.frontendmasters.screens.courses.BookmarkedCoursesActivity;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.courses.PopularCoursesActivity;
import in.mjg.frontendmasters.screens.home.views.HomeContinueCellView;
import in.mjg.frontendmasters.screens.home.views.HomeCoursesCellView;
import in.mjg.frontendmasters.screens.home.views.HomeCoursesCourseCellView;
import in.mjg.frontendmasters.screens.home.views.HomeEmailConfirmationCellView;
import in.mjg.frontendmasters.screens.home.views.HomePathGroupsCellView;
import in.mjg.frontendmasters.screens.home.views.HomePathGroupsPathCellView;
import in.mjg.frontendmasters.screens.home.views.HomeReviewSolicitationCellView;
import in.mjg.frontendmasters.screens.home.views.HomeWelcomeCellView;
import in.mjg.frontendmasters.screens.home.views.HomeWorkshopAlertCellView;
import in.mjg.frontendmasters.screens.paths.PathActivity;
import in.mjg.frontendmasters.screens.paths.PathGroupsActivity;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Progress;
import in.mjg.frontendmasters.services.Review;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall screen lets the RecyclerView lay out all five home rows at once.
 * findViewHolderForAdapterPosition returns null for a position that is not laid out, and row()
 * would then throw.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class HomeJobsTest extends AppTestCase {

    @Test
    public void returningUserSeesDashboardAndItsTapsOpenTheirScreens() {
        HomeActivity home = home("sam");
        // sam's layout is the workshop alert, the continue cell, path groups and two course
        // carousels. The assertions below show that row 3 is the bookmarked carousel and row 4 the
        // one starting with web-perf-v2.
        assertEquals(Arrays.asList(HomeWorkshopAlertCellView.class, HomeContinueCellView.class, HomePathGroupsCellView.class,
            HomeCoursesCellView.class, HomeCoursesCellView.class), types(home));
        assertEquals("Tune in to watch “CSS Layout Live” now!", text(row(home, 0), R.id.detailsLabelView));
        assertEquals("JavaScript First Steps", text(row(home, 1), R.id.courseTitleLabelView));
        assertEquals("Bookmarked Courses", text(row(home, 3), R.id.titleLabelView));
        assertEquals(Arrays.asList("JavaScript First Steps", "CSS Grid and Flexbox"), titles(row(home, 3)));
        assertEquals("Web Performance, v2", titles(row(home, 4)).get(0));

        // tap() returns the started intent, so each extra shows which workshop, course or path the
        // tapped view named.
        assertEquals("ws-css-live", tap(home, row(home, 0), WorkshopActivity.class).getStringExtra("workshopHash"));
        // In row 1 the course opens from its continue button, so the click targets that view
        // rather than the row.
        assertEquals("js-basics", tap(home, row(home, 1).findViewById(R.id.continueButtonView), CourseActivity.class).getStringExtra("courseHash"));
        assertEquals("beginner", tap(home, find(row(home, 2), HomePathGroupsPathCellView.class).get(0), PathActivity.class).getStringExtra("pathHash"));
        assertEquals("web-perf-v2", tap(home, find(row(home, 4), HomeCoursesCourseCellView.class).get(0), CourseActivity.class).getStringExtra("courseHash"));
        // "see all": the drawer selection reaches onItemClick, which opens the list
        tap(home, row(home, 2), PathGroupsActivity.class);
        // Each row tap must start the named list screen, or tap() fails and names the class it
        // expected.
        tap(home, row(home, 3), BookmarkedCoursesActivity.class);
        tap(home, row(home, 4), AllCoursesActivity.class);
    }

    @Test
    public void newUserAndPendingEmailUserSeeTheNewUserLayout() {
        // nina's rows follow the other layout: a welcome cell after the alert, then two course
        // carousels, with path groups last.
        HomeActivity home = home("nina");
        assertEquals(Arrays.asList(HomeWorkshopAlertCellView.class, HomeWelcomeCellView.class, HomeCoursesCellView.class,
            HomeCoursesCellView.class, HomePathGroupsCellView.class), types(home));
        assertEquals("Welcome Nina New", text(row(home, 1), R.id.nameLabelView));
        assertEquals("Popular Courses", text(row(home, 2), R.id.titleLabelView));
        assertEquals("JavaScript First Steps", titles(row(home, 2)).get(0));
        assertEquals("New Courses", text(row(home, 3), R.id.titleLabelView));
        // Here position 2 is the popular carousel, so its row tap opens the popular list rather
        // than the bookmarked one.
        tap(home, row(home, 2), PopularCoursesActivity.class);

        // pat gets the same layout, but position 1 holds the email-confirmation cell instead of
        // the welcome cell.
        home = home("pat");
        assertEquals(HomeEmailConfirmationCellView.class, row(home, 1).getClass());
        row(home, 1).performClick();
        // Clicking that cell only shows a dialog. message() reads the dialog's
        // android.R.id.message text.
        assertEquals("Please check your email\nfor a confirmation link.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void homeWaitsForEveryRequestAndRetriesAfterAFailure() {
        login("nina", "nina-pass");
        // The workshops request is set to fail before the splash screen starts. The expected
        // result is the error panel, not a partly filled list.
        server.fail("workshops");
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        View error = home.findViewById(R.id.errorPanelView);
        idleUntil("error panel", () -> error.getVisibility() == View.VISIBLE);
        // Clearing the failure before the retry lets the reload fill the list past four children,
        // the same readiness test home() uses.
        server.fail(null);
        error.findViewById(R.id.retryButtonView).performClick();
        idleUntil("home after retry", () -> home.listView.getChildCount() > 4);
    }

    @Test
    public void happyRatingAsksForAStoreReviewAndTheCellGoes() {
        // After 599 recorded seconds there is no solicitation yet. One more second brings the
        // review cell in at position 2.
        watch("sam", 599);
        assertFalse(Review.getInstance().shouldShowPassiveSolicitation());
        watch("sam", 1);
        HomeActivity home = home("sam");
        assertEquals(HomeReviewSolicitationCellView.class, row(home, 2).getClass());

        // The ecstatic face leads to the store prompt. Its sure button starts an ACTION_VIEW
        // market intent, dismisses the dialog and stores a passive solicitation date.
        row(home, 2).findViewById(R.id.ecstaticButtonView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Help other users find us by rating us on the App Store?", message(dialog));
        dialog.findViewById(R.id.sureButtonView).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertFalse(dialog.isShowing());
        assertTrue(decided());
        // settle() lets the list redraw before the cell's absence is checked.
        settle();
        assertFalse(types(home).contains(HomeReviewSolicitationCellView.class));
    }

    @Test
    public void unhappyRatingOffersFeedbackHelpOrLater() {
        // 600 seconds recorded in a single call are also enough to show the cell.
        watch("sam", 600);
        HomeActivity home = home("sam");
        // click() settles after performClick, so the dialog opened by the face exists before
        // getLatestDialog reads it.
        click(row(home, 2).findViewById(R.id.angryButtonView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("How can we do better?", message(dialog));
        // Leaving feedback closes the dialog without storing a date, so the cell stays and is used
        // again below.
        tap(home, dialog.findViewById(R.id.leaveFeedbackButtonView), FeedbackActivity.class);
        assertFalse(dialog.isShowing());
        assertFalse("leaving feedback decides nothing", decided());

        // The happy face followed by maybe later does store a decision and removes the cell.
        click(row(home, 2).findViewById(R.id.happyButtonView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.maybeLaterButtonView));
        assertTrue(decided());
        assertFalse(types(home).contains(HomeReviewSolicitationCellView.class));

        watch("bea", 600);
        home = home("bea");
        // Intercom's messenger count is read before the tap, so the check holds however many times
        // the messenger opened earlier in the run.
        int shown = Intercom.client().getMessengerDisplayCount();
        click(row(home, 2).findViewById(R.id.unhappyButtonView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.talkButtonView));
        assertEquals(shown + 1, Intercom.client().getMessengerDisplayCount());
        assertTrue(decided());
        assertFalse(types(home).contains(HomeReviewSolicitationCellView.class));
    }

    @Test
    public void feedbackIsSentAsAnAppEventAndEmptyTextIsNot() {
        login("sam", "sam-pass");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idleUntil("feedback form", () -> feedback.findViewById(R.id.contentPanelView).getVisibility() == View.VISIBLE);
        // Sending with empty text must leave the activity open.
        click(feedback.findViewById(R.id.sendButtonView));
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedbackTextView)).setText("More Rust please");
        // The counter's first number is the text length: "More Rust please" is 4 + 1 + 4 + 1 + 6 =
        // 16 characters.
        assertEquals("16/500", text(feedback.getWindow().getDecorView(), R.id.feedbackCounterLabelView));
        click(feedback.findViewById(R.id.sendButtonView));
        assertTrue(feedback.isFinishing());
        idleUntil("feedback event", () -> !server.events().isEmpty());
        assertEquals(1, server.events().size());
        JSONObject event = server.events().get(0);
        assertEquals("app-feedback", event.getString("command"));
        assertEquals("More Rust please", event.getJSONObject("data").getString("feedback"));
        // sam's event carries the vsId of his course session. Sending feedback also stores the
        // passive solicitation date checked next.
        assertEquals("vs-101", event.getJSONObject("data").getString("vsId"));
        assertTrue(decided());

        // a user who has watched nothing yet has no course session to name
        login("nina", "nina-pass");
        FeedbackActivity fromNina = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idleUntil("feedback form", () -> fromNina.findViewById(R.id.contentPanelView).getVisibility() == View.VISIBLE);
        ((EditText) fromNina.findViewById(R.id.feedbackTextView)).setText("Hello");
        click(fromNina.findViewById(R.id.sendButtonView));
        // The check waits for a second event because sam's event is still held in server.events().
        idleUntil("nina's feedback event", () -> server.events().size() == 2);
        assertEquals("Hello", server.events().get(1).getJSONObject("data").getString("feedback"));
    }

    // Logs in and records the seconds watched through Progress, as the player does.
    private void watch(String user, int seconds) {
        login(user, user + "-pass");
        // The three loads finish in callbacks. The array lets the lambdas store results, and
        // idleUntil waits until all three slots are non-null.
        Object[] loaded = new Object[3];
        Course.show("js-basics", null, Api.HTTPCachePolicy.PriorityFresh).done(r -> loaded[0] = ((Api.ApiResponse) r).getResult());
        CourseSession.show("js-basics", null, Api.HTTPCachePolicy.PriorityFresh).done(r -> loaded[1] = ((Api.ApiResponse) r).getResult());
        CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh).done(r -> loaded[2] = r);
        idleUntil("course and sessions", () -> loaded[0] != null && loaded[1] != null && loaded[2] != null);
        // The lesson, duration and other arguments are fixed. Only seconds varies between the
        // calls the tests make.
        Progress.getInstance().recordLessonProgress((Course) loaded[0], (CourseSession) loaded[1], "jsb-values", 415.0, 0, seconds, 1f);
    }

    private static HomeActivity home(String user) {
        // Logging in before the splash screen starts sets the user each home is built for.
        login(user, user + "-pass");
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        // More than four children means every row of either layout is present.
        idleUntil("home of " + user, () -> home.listView.getChildCount() > 4);
        return home;
    }

    private static boolean decided() {
        // This is true once any passive solicitation date is stored, whichever button stored it.
        return Review.getInstance().lastSolicitationDate(Review.SolicitationType.Passive) != null;
    }

    private static View row(HomeActivity home, int position) {
        // This throws NullPointerException when the position has no laid-out holder.
        return home.listView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Class<?>> types(HomeActivity home) {
        List<Class<?>> types = new ArrayList<>();
        // It loops over the adapter's item count, not the child count, so a row missing from the
        // layout fails here instead of going unnoticed.
        for (int i = 0; i < home.listView.getAdapter().getItemCount(); i++) types.add(row(home, i).getClass());
        return types;
    }

    private static List<String> titles(View carousel) {
        List<String> titles = new ArrayList<>();
        // Titles come back in the order find() returns the course cells of one carousel.
        for (View cell : find(carousel, HomeCoursesCourseCellView.class)) titles.add(text(cell, R.id.titleLabelView));
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    private static Intent tap(Activity from, View view, Class<? extends Activity> type) {
        click(view);
        // The next started intent is taken off the shadow's queue, so an intent left from an
        // earlier tap could be read here instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened for " + type.getSimpleName(), intent);
        // Only the component's class name is compared; extras are checked by the caller.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
