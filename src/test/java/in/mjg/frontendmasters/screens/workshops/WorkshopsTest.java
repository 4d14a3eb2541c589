/*
 * Covers the workshop screens: the upcoming and recent lists with search, the detail screen's
 * cells and RSVP, the no-video states, the live player with fullscreen and reloads, and the mini
 * player with its notification. Before each test, a real WorkshopVideo service is built and its
 * binder registered with the application shadow. Any screen binding to the service then gets that
 * binder, and tests read the player and current workshop from the same object. List screens are
 * compared through titles(), which keeps only known workshop titles in screen order.
 */
package in.mjg.frontendmasters.screens.workshops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopsWorkshopCellView;
import in.mjg.frontendmasters.services.WorkshopVideo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The height keeps every list and detail row laid out, so texts() and child-index lookups can see
 * all of them.
 */
@Config(qualifiers = "h3000dp")
public class WorkshopsTest extends AppTestCase {
    /**
     * titles() uses this list as a filter. Any other text on screen is ignored.
     */
    private static final List<String> TITLES = asList("CSS Layout Live", "React Hooks Workshop", "Rust for Web Developers",
            "Accessibility Workshop", "TypeScript Workshop", "Node.js APIs Workshop");

    /**
     * This binder is the same one bound by the screens under test. A new one is registered before
     * each test.
     */
    private WorkshopVideo.LocalBinder video;

    /** Screens with a player bind to WorkshopVideo: under Robolectric the binding gets this real service's binder. */
    @Before
    public void bindVideoService() {
        // onBind is called directly so the test holds the LocalBinder without a service
        // connection.
        video = (WorkshopVideo.LocalBinder) Robolectric.buildService(WorkshopVideo.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WorkshopVideo.class), video);
    }

    static List<String> titles(Activity activity) {
        return texts(activity).stream().filter(TITLES::contains).collect(Collectors.toList());
    }

    static ActivityController<WorkshopActivity> open(String hash) {
        // as the list cards, the mini player and the notification open it
        return Robolectric.buildActivity(WorkshopActivity.class, new Intent().putExtra("workshopHash", hash)).setup();
    }

    @Test
    public void upcomingAndRecentFromTheDrawerWithSearch() {
        // Emptying ws-rust's instructors sets up the card-reuse check made after the search.
        server.workshop("ws-rust").getJSONArray("instructors").clear();
        Activity home = launch("sam");
        tap(home, "Upcoming");
        UpcomingWorkshopsActivity upcoming = follow(home, UpcomingWorkshopsActivity.class);
        idleUntil("upcoming", () -> titles(upcoming).size() == 3);
        assertEquals(asList("CSS Layout Live", "React Hooks Workshop", "Rust for Web Developers"), titles(upcoming));

        // a card reused for a workshop without instructors or dates shows none of the card's former date or live colour
        shadowOf(upcoming).clickMenuItem(R.id.action_search);
        ((EditText) ((ViewGroup) upcoming.findViewById(R.id.searchView)).getChildAt(0)).setText(" RUST");
        // The query " RUST" has a leading space and upper case, yet it must still narrow the list
        // to the one Rust workshop.
        idleUntil("search", () -> titles(upcoming).size() == 1);
        WorkshopsWorkshopCellView card = (WorkshopsWorkshopCellView) ((ViewGroup) upcoming.findViewById(R.id.listView)).getChildAt(0);
        // An empty date and a white card show that nothing is left from the card's previous
        // binding.
        assertEquals("", card.dateLabelView.getText().toString());
        assertEquals(upcoming.getResources().getColor(R.color.md_white_1000), card.cardView.getCardBackgroundColor().getDefaultColor());
        tap(upcoming, "Rust for Web Developers");
        Intent workshop = shadowOf(upcoming).getNextStartedActivity();
        assertEquals(WorkshopActivity.class.getName(), workshop.getComponent().getClassName());
        assertEquals("ws-rust", workshop.getStringExtra("workshopHash"));

        // The drawer is opened again from the upcoming screen to reach the recent list.
        openDrawer(upcoming);
        tap(upcoming, "Recent");
        RecentWorkshopsActivity recent = follow(upcoming, RecentWorkshopsActivity.class);
        idleUntil("recent", () -> titles(recent).size() == 3);
        assertEquals(asList("Accessibility Workshop", "TypeScript Workshop", "Node.js APIs Workshop"), titles(recent));
    }

    @Test
    public void searchRanksTitleThenInstructorThenDescriptionThenNewestThenTitle() {
        List<Workshop> workshops = new ArrayList<>();
        for (String row : asList("a,Alpha,about hooks,3,", "b,Hooks in depth,,1,", "c,Zeta,,5,Hooks Person", "d,Beta,about hooks,3,",
                "e,Gamma,hooks,9,", "f,None,none,1,")) {
            // A limit of -1 keeps the trailing empty field, so f[4] exists and becomes an empty
            // instructor name.
            String[] f = row.split(",", -1);
            workshops.add(new Workshop(JSON.parseObject("{\"hash\": \"" + f[0] + "\", \"title\": \"" + f[1] + "\", \"excerpt\": \"" + f[2]
                    + "\", \"startDate\": " + f[3] + ", \"instructors\": [{\"name\": \"" + f[4] + "\"}]}")));
        }
        UpcomingWorkshopsActivity activity = new UpcomingWorkshopsActivity();
        WorkshopsActivity.WorkshopsDataSource dataSource = activity.new UpcomingWorkshopsDataSource(new RecyclerView(RuntimeEnvironment.getApplication()), activity, activity);
        // Trace: b matches by title and c by instructor. e, a and d match only by description; e
        // has the newest start (9), and a and d, tied at 3, go by title, Alpha before Beta. f does
        // not match and is dropped.
        assertEquals("b c e a d", dataSource.search(" HOOKS ", workshops).stream().map(Workshop::getHash).collect(Collectors.joining(" ")));
    }

    @Test
    public void workshopScreenShowsItsCellsAndRsvpChangesThePanelAtOnce() {
        login("sam", "sam-pass");
        // With the Tokyo override, the schedule labels must name Japan Standard Time and never
        // Central US Time.
        server.workshop("ws-react-hooks").getJSONObject("meta").put("overrideTimeZone", "Asia/Tokyo");
        WorkshopActivity workshop = open("ws-react-hooks").get();
        idleUntil("workshop", () -> texts(workshop).contains("YOU'RE REGISTERED TO ATTEND ONLINE!"));
        ViewGroup list = workshop.findViewById(R.id.listView);
        List<String> cells = new ArrayList<>();
        // Cell names lose the Workshop prefix and CellView suffix, as rows() does in PathsTest.
        for (int i = 0; i < list.getChildCount(); i++) cells.add(list.getChildAt(i).getClass().getSimpleName().replaceAll("^Workshop|CellView$", ""));
        assertEquals(asList("Intro", "Takeaways", "Instructor", "Subtitle", "Summary", "Schedule", "Prerequisites", "WhatWhenWhere"), cells);
        String all = String.join("\n", texts(workshop));
        for (String text : asList("React Hooks Workshop", "Write custom hooks", "Ana Lindqvist", "Ana builds design systems", "Live online",
                "Build a small app with hooks", "Mornings teach, afternoons build.", "Day 2", "Custom hooks", "Developers who know some React.",
                "JavaScript First Steps", "Full Day Workshop Session", "Attend online on our full HD live stream")) {
            assertTrue(text, all.contains(text));
        }
        // the times are in the workshop's own zone, and say so
        assertTrue(all.contains(" Japan Standard Time"));
        assertFalse(all.contains("Central US Time"));

        tap(workshop, "Cancel My Online RSVP");
        // The panel text is checked before the server, so the change must not wait for the request
        // to complete.
        idleUntil("rsvp cancelled", () -> texts(workshop).contains("RSVP to Attend Online"));
        assertTrue(((TextView) workshop.findViewById(R.id.noVideoLabelView)).getText().toString().startsWith("Check back for live stream on"));
        idleUntil("server", () -> server.user("sam").getJSONObject("session").getJSONArray("workshopRsvps").isEmpty());
        tap(workshop, "RSVP to Attend Online");
        idleUntil("rsvp", () -> texts(workshop).contains("Cancel My Online RSVP"));
        idleUntil("server", () -> server.user("sam").getJSONObject("session").getJSONArray("workshopRsvps").size() == 1);
        // Two taps produce exactly two rsvp events, one for cancelling and one for signing up
        // again.
        assertEquals(2, server.events().stream().filter(e -> "rsvp".equals(e.getString("command"))).count());
    }

    @Test
    public void noVideoPanelTellsEachStateAndOffersItsButton() {
        login("sam", "sam-pass");
        // Without a playerConfig, ws-css-live reaches the no-stream state in the last case.
        server.workshop("ws-css-live").remove("playerConfig");
        server.workshop("ws-rust").getJSONArray("instructors").clear();
        List<Intent> started = new ArrayList<>();
        // Each case holds a hash, the expected label, and the button text, or null when the button
        // must be hidden.
        for (String[] state : new String[][] {
                {"ws-rust", "CHECK BACK FOR WORKSHOP DATES SOON.", null},
                {"ws-node", "THIS WORKSHOP HAS BEEN CONVERTED TO A COURSE.", "Show Course"},
                {"ws-a11y", "This workshop has ended. Check back soon for replay.", null},
                {"ws-ts", "THIS WORKSHOP HAS ENDED. WATCH REPLAY ON THE WEB?", "Watch"},
                {"ws-css-live", "THIS WORKSHOP DOESN'T HAVE A VIDEO STREAM YET.", null}}) {
            WorkshopActivity workshop = open(state[0]).get();
            TextView label = workshop.findViewById(R.id.noVideoLabelView);
            TextView button = workshop.findViewById(R.id.noVideoButtonView);
            idleUntil(state[0], () -> label.getText().length() > 0);
            assertEquals(state[1], label.getText().toString());
            // No missing field may be rendered as the text "null".
            assertFalse(texts(workshop).contains("null"));
            assertEquals(state[2], button.getVisibility() == View.VISIBLE ? button.getText().toString() : null);
            if (state[2] != null) {
                tap(button);
                // started gets an entry only for cases with a button: index 0 comes from ws-node,
                // index 1 from ws-ts.
                started.add(shadowOf(workshop).getNextStartedActivity());
            }
        }
        assertEquals(CourseActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("node-api", started.get(0).getStringExtra("courseHash"));
        assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
        assertTrue(started.get(1).getDataString().endsWith("/workshops/typescript-workshop"));
    }

    @Test
    public void liveWorkshopPlaysGoesFullscreenRefreshesAndCloses() {
        login("sam", "sam-pass");
        ActivityController<WorkshopActivity> controller = open("ws-css-live");
        WorkshopActivity workshop = controller.get();
        // The bound service's player must reach STATE_READY for this workshop and be set to play
        // when ready.
        idleUntil("playing", () -> video.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertEquals("ws-css-live", video.getWorkshop().getHash());
        assertTrue(video.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, workshop.findViewById(R.id.playerView).getVisibility());
        assertSame(video.getPlayer(), ((PlayerView) workshop.findViewById(R.id.canvasView)).getPlayer());

        // each return to the screen binds the player again and redraws it; while live it still reloads once a minute
        for (int i = 0; i < 3; i++) {
            server.workshop("ws-css-live").put("title", "CSS Layout Live " + i);
            // This lifecycle sequence stands for leaving the screen and coming back. Each pass
            // must show the title changed on the server just before.
            controller.pause().stop().restart().resume();
            settle();
            assertSame(video.getPlayer(), ((PlayerView) workshop.findViewById(R.id.canvasView)).getPlayer());
            assertTrue(texts(workshop).contains("CSS Layout Live " + i));
        }
        server.workshop("ws-css-live").put("title", "CSS Layout Live, day 2");
        ShadowLog.clear();
        // ShadowLog is cleared first, so the count below covers only requests made during these 55
        // seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        // The repeated settle lets chained callbacks finish, so the reloaded title has been drawn.
        for (int i = 0; i < 20; i++) settle();
        assertEquals(1, ShadowLog.getLogsForTag("Api").stream().filter(l -> l.msg.matches("\\+ GET .*/workshops/ws-css-live/")).count());
        assertTrue(texts(workshop).contains("CSS Layout Live, day 2"));
        // a minute on, the live stream plays on past its 60 s playlist
        assertEquals(Player.STATE_READY, video.getPlayer().getPlaybackState());
        // 60000 ms is the 60 s playlist length mentioned above.
        assertTrue(video.getPlayer().getCurrentPosition() > 60000);

        tap(workshop.findViewById(R.id.fullscreenButtonView));
        // The button only requests landscape. The qualifier change and configurationChange then
        // rotate the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, workshop.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(workshop.getString(R.string.icon_compress), ((TextView) workshop.findViewById(R.id.fullscreenButtonView)).getText());
        // In landscape the button shows the compress icon and the window carries the fullscreen
        // system-UI flag.
        assertTrue((workshop.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        tap(workshop.findViewById(R.id.closeButtonView));
        assertTrue(workshop.isFinishing());
    }

    @Test
    public void miniPlayerShowsTheWorkshopStillPlayingAndOpensIt() {
        login("sam", "sam-pass");
        ActivityController<WorkshopActivity> live = open("ws-css-live");
        idleUntil("playing", () -> video.getPlayer().getPlaybackState() == Player.STATE_READY);
        // the user leaves the live screen without closing it (home button): the service plays on
        live.pause().stop();
        UpcomingWorkshopsActivity upcoming = Robolectric.buildActivity(UpcomingWorkshopsActivity.class).setup().get();
        View mini = upcoming.findViewById(R.id.miniPlayerView);
        // The mini player on another screen appears while the service still holds the workshop.
        idleUntil("mini player", () -> mini.getVisibility() == View.VISIBLE);
        assertEquals("CSS Layout Live", ((TextView) mini.findViewById(R.id.titleLabelView)).getText().toString());
        tap(mini.findViewById(R.id.textWrapperView));
        assertEquals("ws-css-live", shadowOf(upcoming).getNextStartedActivity().getStringExtra("workshopHash"));
        NotificationManager notifications = (NotificationManager) upcoming.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the playing workshop's title.
        assertEquals("CSS Layout Live", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        tap(mini.findViewById(R.id.closeButtonView));
        idleUntil("mini player closed", () -> mini.getVisibility() == View.GONE);
        // Closing the mini player clears the service's workshop.
        assertEquals(null, video.getWorkshop());
        // the notification, which names the workshop, goes with it
        assertEquals(null, shadowOf(notifications).getNotification(1));
    }
}
