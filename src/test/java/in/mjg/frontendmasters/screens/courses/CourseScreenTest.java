/*
 * Runs CourseActivity under Robolectric with the ExoPlayer of the CourseVideo service and the
 * `server` from AppTestCase. It checks the header, lesson rows, player controls, notes,
 * annotations, access locks and the events the screen sends. `open()` prepares each test: it logs
 * in, caches the session index, hands the service binder to the Robolectric `bindService`, records
 * into `started` the position each time the player becomes ready, and waits for the loading panel
 * to go. Time moves only when the main looper is idled, and `until()`, `run()` and `tap()` push
 * the clock forward in steps that the position assertions count on. Recorded server events are
 * searched newest first.
 */
package in.mjg.frontendmasters.screens.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.screens.account.LoginActivity;
import in.mjg.frontendmasters.screens.account.StoreActivity;
import in.mjg.frontendmasters.screens.account.UpgradeWallActivity;
import in.mjg.frontendmasters.screens.courses.views.CourseHeaderView;
import in.mjg.frontendmasters.screens.courses.views.CourseLessonCellView;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.CourseVideo;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The course screen as a course list or Home opens it: CourseActivity with the "courseHash" extra. */
@Config(qualifiers = "w360dp-h4000dp")
public class CourseScreenTest extends AppTestCase {
    /**
     * The application whose shadow receives the service binding, the connectivity state and the
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by `open()` and cleared by `close()`. Since `close()` runs before each open and after
     * each test, at most one course screen is alive at a time.
     */
    private ActivityController<CourseActivity> controller;
    private CourseActivity activity;
    /**
     * Built anew by each `open()`. `player()` and the track selector come from it, so they belong
     * to the screen under test.
     */
    private CourseVideo.LocalBinder binder;
    /** Where the player stood when its last lesson became ready, in ms. */
    private long started;

    /** Logs in and opens the course; the lists and Home cache the session index before. */
    private CourseActivity open(String user, String courseHash) {
        // Some tests open a second course, so any earlier screen is torn down before the new
        // login.
        close();
        login(user, user + "-pass");
        boolean[] indexed = {false};
        // The done flag is set by the callback, and the wait polls it until the index request has
        // answered.
        CourseSession.index(null, Api.HTTPCachePolicy.PriorityFresh).done(r -> indexed[0] = true);
        until("session index", () -> indexed[0]);
        // Android hands a bound service's binder over by itself; Robolectric is told which one.
        binder = (CourseVideo.LocalBinder) Robolectric.buildService(CourseVideo.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CourseVideo.class), binder);
        // A real unbind does not call `onServiceDisconnected`, and this keeps Robolectric the
        // same.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        binder.getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                if (state == Player.STATE_READY) started = binder.getPlayer().getCurrentPosition();
            }
        });
        controller = Robolectric.buildActivity(CourseActivity.class, new Intent(app, CourseActivity.class).putExtra("courseHash", courseHash));
        activity = controller.setup().get();
        // Waiting only for the loading panel to hide covers both content and error, so an unknown
        // course can be opened too.
        until("course screen", () -> view(R.id.loadingPanelView).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Leaves the screen as Android would, so it hears no more messages. */
    @After
    public void close() {
        // Pause, stop and destroy follow the real lifecycle order. The null check lets the @After
        // method run when a test never opened a screen or already closed it.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        // Lets work queued by the teardown run before the next test starts.
        settle();
    }

    /** Waits for network answers while the main looper's clock runs. */
    private static void until(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            // Each check first idles the main looper for 100 ms, so posted work and player time
            // advance between checks instead of stalling.
            run(100);
            return condition.getAsBoolean();
        });
    }

    private static void run(long ms) {
        // Runs what falls due in that span. Playback advances by the same amount of time, which
        // the position arithmetic in the tests depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        // The 300 ms run after the click also plays 300 ms of video, which the skip arithmetic
        // includes.
        run(300);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Intent started() {
        Intent[] next = {null};
        // `getNextStartedActivity` removes the intent from the shadow queue, so each call to
        // `started()` returns the next one.
        until("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private long pos() {
        // The position in ms, as the player view of the screen reports it.
        return playerView().getCurrentPosition();
    }

    private SimpleExoPlayer player() {
        return binder.getPlayer();
    }

    private CoursePlayerView playerView() {
        return ((CourseVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.videoFragment)).getPlayerView();
    }

    private CourseContentFragment content() {
        return (CourseContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private void playing(String lessonHash) {
        // The ready state is required as well as the hash, so a lesson still loading does not
        // count as playing.
        until("playing " + lessonHash, () -> playerView().getCurrentLesson() != null
                && playerView().getCurrentLesson().getHash().equals(lessonHash) && player().getPlaybackState() == Player.STATE_READY);
    }

    /** The visible TextView under root that shows the text. */
    private static View find(View root, String text) {
        // Hidden subtrees are skipped, so text in a gone panel or row never matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // The `instanceof` test sits in the loop condition, so a plain view skips the loop and the
        // search goes depth-first through groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        View v = find(list, text);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The lesson row with that title (chapter rows may share it). */
    private View lesson(String title) {
        // Only attached children are searched, so the row must be laid out, which the tall screen
        // qualifier provides.
        RecyclerView list = content().getLessonsFragment().listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CourseLessonCellView && find(list.getChildAt(i), title) != null) return list.getChildAt(i);
        }
        return null;
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private JSONObject lastEvent(String command) {
        List<JSONObject> events = server.events();
        // Scanning from the end makes the newest event with that command win. The result is null
        // when none was recorded.
        for (int i = events.size() - 1; i >= 0; i--) if (command.equals(events.get(i).getString("command"))) return events.get(i);
        return null;
    }

    private void offline() {
        // A null active network stands for no connection. Screens already open may also need the
        // connectivity broadcast, which the access test sends.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void setting(int key, boolean value) {
        // `commit()` writes synchronously, so the screen reads the new value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    @Test
    public void courseScreenShowsHeaderTabsAndOpensDownloads() throws Exception {
        open("sam", "js-basics");
        CourseHeaderView header = view(R.id.courseHeaderView);
        assertEquals("JavaScript First Steps", header.titleView.getText().toString());
        // The accent color marks the course as bookmarked for this user, and the state view stays
        // gone for a current course.
        assertEquals(color(R.color.colorAccent), header.bookmarkButtonView.getCurrentTextColor());
        assertEquals(View.GONE, header.courseStateView.getVisibility());
        ViewPager pager = view(R.id.pagerView);
        // Joining the three page titles lets one assertion fix both the tabs and their order.
        assertEquals("Lessons Notes Annotations", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        // The download button must open the downloads screen for the same course hash.
        tap(R.id.downloadButtonView);
        Intent next = started();
        assertEquals(CourseDownloadsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("js-basics", next.getStringExtra("courseHash"));

        // once the screen is gone, its fragments hear no more messages
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        close();
        // The fragment list was captured before `close()`, because after destroy the fragment
        // manager no longer holds them.
        for (Fragment fragment : fragments) assertFalse(fragment + " still listens", listeners().contains(fragment));
    }

    @Test
    public void unknownCourseShowsErrorTextOnlineAndOffline() {
        // An unknown hash first shows the generic error online.
        open("sam", "no-such-course");
        TextView message = view(R.id.errorPanelView).findViewById(R.id.messageTextView);
        assertEquals(View.VISIBLE, view(R.id.errorPanelView).getVisibility());
        assertEquals("Failed to load course data", message.getText().toString());
        offline();
        // Offline, the retry replaces the generic text with the offline message. The wait polls
        // for it because the retry runs asynchronously.
        tap(R.id.retryButtonView);
        until("offline text", () -> view(R.id.errorPanelView).getVisibility() == View.VISIBLE
                && message.getText().toString().startsWith("This course is not available offline."));
    }

    @Test
    public void playerResumesSeeksScrubsAndTogglesCaptionsAndFullscreen() {
        open("sam", "js-basics");
        // The last lesson at its last percent: 420 s * 0.48, floored to 201 s.
        playing("jsb-values");
        assertEquals(201000, started);
        // The list selection follows the resumed lesson.
        assertEquals("jsb-values", content().getLessonsFragment().getSelectedLesson().getHash());
        long p = pos();
        run(5000);
        // Five seconds of looper time play exactly five seconds of video.
        assertEquals(p + 5000, pos());
        p = pos();
        tap(R.id.skipForwardButtonView);
        // The 10 s skip plus the 300 ms that `tap()` then runs: +10300.
        assertEquals(p + 10300, pos());
        p = pos();
        tap(R.id.skipBackButtonView);
        // The 10 s skip back less the 300 ms played during `tap()`: −9700.
        assertEquals(p - 9700, pos());

        View bar = view(R.id.exo_progress);
        long now = SystemClock.uptimeMillis();
        // A down and an up at half the bar width, with one shared timestamp, seek to the middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0));
        run(300);
        // Half of the 420 s lesson is 210000 ms, plus the 300 ms run afterwards gives 210300,
        // within one second.
        assertEquals(210300, pos(), 1000);

        assertFalse(CourseVideo.loadSubtitlesVisible());
        // Each tap changes the saved caption preference and renderer 2 of the track selector
        // together.
        tap(R.id.ccButtonView);
        assertTrue(CourseVideo.loadSubtitlesVisible());
        assertFalse(binder.getTrackSelector().getRendererDisabled(2));
        tap(R.id.ccButtonView);
        assertTrue(binder.getTrackSelector().getRendererDisabled(2));

        tap(R.id.fullscreenButtonView);
        // Fullscreen requests sensor landscape orientation from the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void lessonsArePickedInTheListOrByNextAndPreviousAndPremiumOnesAreLocked() {
        open("sam", "js-basics");
        playing("jsb-values");
        lesson("Introduction").performClick();
        run(300);
        playing("jsb-intro");
        // A tapped row plays from its start: the ready position is 0 here, unlike the resumed
        // lesson.
        assertEquals(0, started);
        // Next goes from the introduction back to jsb-values, and next again reaches the premium
        // lesson.
        tap(R.id.nextButtonView);
        playing("jsb-values");
        tap(R.id.nextButtonView);
        // Premium, no subscription, no trial: the lesson waits behind the locked overlay.
        until("locked", () -> view(R.id.lockedWrapperView).getVisibility() == View.VISIBLE);
        // The player moves to the locked lesson but does not play it.
        assertEquals("jsb-functions", playerView().getCurrentLesson().getHash());
        assertFalse(player().getPlayWhenReady());
        assertEquals(app.getString(R.string.label_please_subscribe), text(R.id.lockedMessageLabelView));
        tap(R.id.lockedButtonRealView);
        // The locked button leads to the store.
        assertEquals(StoreActivity.class.getName(), started().getComponent().getClassName());
        tap(R.id.prevButtonView);
        playing("jsb-values");
        // Previous leaves the locked lesson and plays again, and the canvas wrapper shows.
        assertEquals(View.VISIBLE, view(R.id.canvasWrapperView).getVisibility());
    }

    @Test
    public void pendingEmailLocksAndOfflineShowsError() {
        open("pat", "git-intro");
        until("locked", () -> view(R.id.lockedWrapperView).getVisibility() == View.VISIBLE);
        // With the email still pending, the lock asks for action and its button is disabled.
        assertEquals(app.getString(R.string.label_action_required), text(R.id.lockedMessageLabelView));
        assertFalse(view(R.id.lockedButtonRealView).isEnabled());
        assertFalse(player().getPlayWhenReady());

        // A user who can watch git-intro. Going offline and pressing next shows the lesson's
        // offline error and stops playback.
        open("nina", "git-intro");
        playing("git-objects");
        offline();
        tap(R.id.nextButtonView);
        until("offline error", () -> view(R.id.errorWrapperView).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.errorMessageLabelView).startsWith("This lesson is not available offline."));
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void autoplayFollowsTheSettingsSwitch() {
        // The preference is written before `open()`, so the screen reads autoplay as off when it
        // starts.
        setting(R.string.settings_ui_course_should_autoplay, false);
        open("sam", "js-basics");
        run(2000);
        // After two seconds no lesson has loaded by itself. Only the start button begins the
        // resumed lesson.
        assertNull(playerView().getCurrentLesson());
        assertEquals(View.VISIBLE, view(R.id.startCourseWrapperView).getVisibility());
        tap(R.id.startButtonView);
        playing("jsb-values");
    }

    @Test
    public void watchedRangeIsSentPatchedIntoTheSessionAndShownOnTheRow() {
        open("nina", "git-intro");
        playing("git-objects");
        // Subtracting the current position brings playback to exactly 20 s, however much time the
        // waits already used.
        run(20000 - pos());
        tap(R.id.exo_pause);
        // 0.3 s rounds to an empty range, which is dropped.
        tap(R.id.exo_play);
        tap(R.id.exo_pause);
        run(1000);
        until("progress event", () -> lastEvent("progress") != null);
        // A count of one shows that nothing was sent for the brief replay.
        assertEquals(1, server.events().size());
        JSONObject data = lastEvent("progress").getJSONObject("data");
        assertEquals("git-objects", data.getString("lessonHash"));
        // The range is in whole seconds, from 0 to 20.
        assertEquals("[0,20]", data.getJSONArray("rangeViewed").toJSONString());
        // 20 of 150 seconds: 13 %, from the session patched in the cache
        until("row progress", () -> ((ProgressBar) lesson("Objects").findViewById(R.id.progressView)).getProgress() == 13);

        // A row picked directly, unlocked or locked, closes the range against the lesson being left.
        tap(R.id.exo_play);
        // Playback resumes at 20 s, so this run adds the ten seconds the next range should hold.
        run(30000 - pos());
        lesson("Branches").performClick();
        until("objects range", () -> "git-objects [20,30]".equals(lastRange()));
        // In a second course, a row picked 10 s into the intro must close [0,10] for the intro.
        open("nina", "js-basics");
        playing("jsb-intro");
        run(10000 - pos());
        lesson("Writing Functions").performClick();
        until("intro range", () -> "jsb-intro [0,10]".equals(lastRange()));
    }

    /** The lesson and range of the last progress event. */
    private String lastRange() {
        JSONObject data = lastEvent("progress").getJSONObject("data");
        return data.getString("lessonHash") + " " + data.getJSONArray("rangeViewed").toJSONString();
    }

    @Test
    public void lessonIsMarkedCompleteAndNotCompleteFromItsRow() {
        open("sam", "js-basics");
        // Grey means not completed, and accent means completed.
        assertEquals(color(R.color.md_grey_400), complete().getCurrentTextColor());
        complete().performClick();
        // Each wait is for the event to reach the server before the color is checked.
        until("complete", () -> lastEvent("complete") != null);
        assertEquals(color(R.color.colorAccent), complete().getCurrentTextColor());
        complete().performClick();
        until("undocomplete", () -> lastEvent("undocomplete") != null);
        assertEquals(color(R.color.md_grey_400), complete().getCurrentTextColor());
    }

    private Button complete() {
        return lesson("Values and Types").findViewById(R.id.userCompletedButtonView);
    }

    @Test
    public void courseIsUnbookmarkedAndBookmarkedFromTheHeader() {
        open("sam", "js-basics");
        CourseHeaderView header = view(R.id.courseHeaderView);
        // The course starts bookmarked, so the first click unbookmarks it.
        header.bookmarkButtonView.performClick();
        until("unbookmark", () -> lastEvent("unbookmark") != null);
        assertEquals(color(R.color.md_grey_400), header.bookmarkButtonView.getCurrentTextColor());
        header.bookmarkButtonView.performClick();
        until("bookmark", () -> lastEvent("bookmark") != null);
        assertEquals(color(R.color.colorAccent), header.bookmarkButtonView.getCurrentTextColor());
    }

    @Test
    public void notesAreAddedAtThePositionEditedPlayedAndDeleted() {
        open("sam", "js-basics");
        playing("jsb-values");
        ((ViewPager) view(R.id.pagerView)).setCurrentItem(1);
        // The position in whole seconds, which the saved note must carry as `lessonSeconds`.
        long at = pos() / 1000;
        tap(R.id.addButtonView);
        // Adding a note pauses playback and starts the editor for a result.
        assertFalse(player().getPlayWhenReady());
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The course screen is paused and stopped as if the editor covered it.
        controller.pause().stop();
        // left for a moment and back: the refreshed form keeps what was typed
        ActivityController<CourseContentNoteActivity> draft = Robolectric.buildActivity(CourseContentNoteActivity.class, add).setup();
        until("note form", () -> draft.get().findViewById(R.id.formView).getVisibility() == View.VISIBLE);
        ((TextView) draft.get().findViewById(R.id.bodyTextView)).setText("Half a thought");
        draft.pause().stop().restart().resume();
        run(300);
        assertEquals("Half a thought", ((TextView) draft.get().findViewById(R.id.bodyTextView)).getText().toString());
        // The draft editor is destroyed, and later editors are built fresh from the same intent.
        draft.pause().stop().destroy();
        // A body of only spaces is refused: a dialog shows and the editor stays open.
        CourseContentNoteActivity editor = write(add, "  ");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());
        editor = write(add, "Check the spec");
        // Restart, deliver the result, then resume: a returning result reaches the activity before
        // `onResume`, and this follows that order.
        controller.restart();
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.resume();
        RecyclerView notes = content().getNotesFragment().listView;
        // Both the new row and the `save-note` event are awaited, so the saved data read below
        // exists.
        until("new note", () -> row(notes, "Check the spec") != null && lastEvent("save-note") != null);
        JSONObject saved = lastEvent("save-note").getJSONObject("data");
        assertEquals(at, saved.getLongValue("lessonSeconds"));
        assertEquals("jsb-values", saved.getString("lessonHash"));

        row(notes, "Check the spec").findViewById(R.id.editButtonView).performClick();
        run(300);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The edit intent carries, as the note's id, the nonce that the `save-note` request used.
        assertEquals(lastEvent("save-note").getString("nonce"), edit.getStringExtra("noteHash"));
        write(edit, "Check the spec twice");
        until("edited note", () -> row(notes, "Check the spec twice") != null);

        // Tapping a note's content plays its lesson from the note's time, 42 s into jsb-intro for
        // this note.
        row(notes, "Course files are on the course page.").findViewById(R.id.contentLayoutView).performClick();
        playing("jsb-intro");
        assertEquals(42000, started);

        row(notes, "Check the spec twice").findViewById(R.id.deleteButtonView).performClick();
        until("deleted note", () -> row(notes, "Check the spec twice") == null && lastEvent("delete-note") != null);
        // The delete event names the same id the edit used.
        assertEquals(edit.getStringExtra("noteHash"), lastEvent("delete-note").getJSONObject("data").getString("noteId"));
    }

    /** Types the note and submits it; the editor closes itself two seconds later. */
    private CourseContentNoteActivity write(Intent intent, String text) {
        CourseContentNoteActivity editor = Robolectric.buildActivity(CourseContentNoteActivity.class, intent).setup().get();
        until("note form", () -> editor.findViewById(R.id.formView).getVisibility() == View.VISIBLE);
        ((TextView) editor.findViewById(R.id.bodyTextView)).setText(text);
        editor.findViewById(R.id.addButtonView).performClick();
        // 2100 ms covers the editor's two-second self-close with 100 ms to spare.
        run(2100);
        return editor;
    }

    @Test
    public void annotationsFollowThePlayingPositionAndPlayWhenTapped() {
        String note = "Never rebase shared branches.";
        open("nina", "git-intro");
        playing("git-objects");
        // Autoscroll is off first, so selection can be checked apart from scrolling.
        setting(R.string.settings_ui_annotations_should_autoscroll, false);
        ((ViewPager) view(R.id.pagerView)).setCurrentItem(2);
        run(300);
        RecyclerView list = content().getAnnotationsFragment().listView;
        int[] scrolls = {0};
        // A layout manager that only counts smooth-scroll requests, so scrolling is detected
        // without running.
        list.setLayoutManager(new LinearLayoutManager(app) {
            @Override
            public void startSmoothScroll(RecyclerView.SmoothScroller scroller) {
                scrolls[0]++;
            }
        });
        run(300);
        // Two taps on next lead from git-objects to git-rebase.
        tap(R.id.nextButtonView);
        tap(R.id.nextButtonView);
        playing("git-rebase");
        assertFalse(row(list, note).isSelected());
        // Playback runs to 60.5 s, just past the annotation's 60 s mark, which the later seek
        // confirms.
        run(60500 - pos());
        // The first chapter has no annotations and no header row: this one is row 1.
        assertTrue(row(list, note).isSelected());
        // No scroll was requested while the setting was off.
        assertEquals(0, scrolls[0]);

        setting(R.string.settings_ui_annotations_should_autoscroll, true);
        row(list, note).findViewById(R.id.contentLayoutView).performClick();
        // With autoscroll on, tapping the annotation seeks to its time, 60000 ms.
        until("annotation time", () -> started == 60000);
        assertTrue(scrolls[0] > 0);
        // Back before the lesson's only annotation: no row stays selected.
        tap(R.id.skipBackButtonView);
        run(1000);
        assertFalse(row(list, note).isSelected());
    }

    @Test
    public void speedAndQualitySheetsChangeRateAndVariant() {
        open("nina", "git-intro");
        playing("git-objects");
        tap(R.id.menuButtonView);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The defaults before any change.
        assertEquals("Playback speed (Normal)", ((TextView) menu.findViewById(R.id.currentSpeedTextView)).getText().toString());
        assertEquals("Video quality (Auto)", ((TextView) menu.findViewById(R.id.currentResolutionTextView)).getText().toString());
        menu.findViewById(R.id.speedOptionLineView).performClick();
        line(ShadowDialog.getLatestDialog(), "1.4x").performClick();
        // The chosen rate reaches both the player and the saved preference.
        assertEquals(1.4f, player().getPlaybackParameters().speed, 0.001f);
        assertEquals(1.4f, CourseVideo.loadPlaybackRate(), 0.001f);
        long p = pos();
        run(10000);
        // Ten seconds of clock at 1.4x play 14 s of video, within 10 ms.
        assertEquals(p + 14000, pos(), 10);

        tap(R.id.menuButtonView);
        ShadowDialog.getLatestDialog().findViewById(R.id.resolutionOptionLineView).performClick();
        // The current media source is kept to prove that the quality change builds a new one.
        Object source = binder.getCurrentMediaSource();
        p = pos();
        line(ShadowDialog.getLatestDialog(), "720p").performClick();
        playing("git-objects");
        // 720 is saved as the preferred resolution, the playlist URL asks for it, and playback
        // continues within 3 s of where it was.
        assertEquals(720, (int) Lesson.preferredVideoResolution());
        assertTrue(playerView().getCurrentLesson().preferredPlaylistUrl(Lesson.DeviceType.mobile).endsWith("r=720"));
        assertTrue(source != binder.getCurrentMediaSource());
        assertEquals(p, pos(), 3000);
    }

    /** The sheet line (tagged "line") that shows the text. */
    private static View line(Dialog sheet, String text) {
        View v = find(sheet.getWindow().getDecorView(), text);
        while (!"line".equals(v.getTag())) v = (View) v.getParent();
        return v;
    }

    @Test
    public void updatedCourseOpensItsNewerVersion() {
        open("sam", "web-perf-v1");
        playing("wp1-intro");
        run(300);
        CourseHeaderView header = view(R.id.courseHeaderView);
        // An older course version shows the notice pointing to its newer one.
        assertEquals(View.VISIBLE, header.courseStateView.getVisibility());
        assertEquals("A newer version of this course is available.", header.courseStateView.descriptionLabelView.getText().toString());
        assertEquals("Web Performance, v2", header.courseStateView.targetTitleLabelView.getText().toString());
        tap(R.id.showButtonView);
        // Show opens the newer course on the same screen: the title changes, the notice goes and
        // its intro plays.
        until("newer course", () -> "Web Performance, v2".equals(header.titleView.getText().toString()));
        assertEquals(View.GONE, header.courseStateView.getVisibility());
        playing("wp2-intro");
    }

    @Test
    public void apiStatusMessagesReachTheCourseScreen() {
        open("sam", "js-basics");
        // With the server's token no longer matching the client's, the bookmark request leads to
        // the login screen.
        server.user("sam").put("token", "revoked");
        tap(R.id.bookmarkButtonView);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // An expired subscription answers 299.
        open("eve", "web-perf-v1");
        assertEquals(UpgradeWallActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void lessonAccessFollowsSubscriptionTrialAndNetwork() {
        // Paid by test code alone: no seed user is.
        server.user("sam").put("subscription", JSON.parseObject("{\"subscriptionExpiration\": \"2099-01-01T00:00:00Z\"}"));
        open("sam", "js-basics");
        playing("jsb-values");
        tap(R.id.nextButtonView);
        playing("jsb-functions");
        // With a subscription the premium lesson plays unlocked and its row stays fully opaque.
        assertTrue(player().getPlayWhenReady());
        assertEquals(View.GONE, view(R.id.lockedWrapperView).getVisibility());
        assertEquals(1f, alpha("Writing Functions"), 0f);

        // After the reset the same user is expected to be unpaid again, as the faded row below
        // shows.
        server.reset();
        open("sam", "node-api");
        assertEquals(1f, alpha("Introduction"), 0f);
        // Locked rows fade to 0.3 alpha, while the introduction stays fully opaque.
        assertEquals(0.3f, alpha("A First Server"), 0.01f);

        open("sam", "css-layout");
        assertEquals(1f, alpha("Alignment"), 0f);
        offline();
        // Rows open online fade to 0.3 once the connectivity broadcast reports no network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("offline rows", () -> alpha("Flexbox Basics") < 1f);
        assertEquals(0.3f, alpha("Alignment"), 0.01f);
    }

    private float alpha(String lesson) {
        // The title alpha is the marker these tests use for whether a lesson can be played.
        return lesson(lesson).findViewById(R.id.titleView).getAlpha();
    }
}
