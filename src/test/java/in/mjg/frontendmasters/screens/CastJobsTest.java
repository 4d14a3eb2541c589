/*
 * Drives the course and workshop screens against the Cast framework under Robolectric, using the
 * base class's test server, login and tap helpers. Tests reach the receiver through the shared
 * CastContext's current session and read its MediaStatus for player state, queue, position, tracks
 * and rate. A session starts either by tapping a player's cast button and picking the route in the
 * media-route chooser, as a user does, or by selecting the route directly, as another sender would
 * before the app's screen opens. Video services are bound by hand before a screen is built, and
 * each test ends its session in @After.
 */
package in.mjg.frontendmasters.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.courses.CourseVideoFragment;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerView;
import in.mjg.frontendmasters.screens.workshops.UpcomingWorkshopsActivity;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;
import in.mjg.frontendmasters.services.CourseVideo;
import in.mjg.frontendmasters.services.WorkshopVideo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 31-33: casting a course and a workshop to the stand-in device, and the Cast notification. */
public class CastJobsTest extends AppTestCase {
    /**
     * Lesson hashes of js-basics in course order; the receiver's queue is compared with this list
     * after a course is cast and after another sender's partial queue has been filled in.
     */
    private static final List<String> JS_BASICS = Arrays.asList("jsb-intro", "jsb-values", "jsb-functions", "jsb-scope", "jsb-dom", "jsb-events");
    /**
     * The Robolectric application, used as the context for CastContext, the media router and
     * binding services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopCasting() {
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
    }

    private RemoteMediaClient receiver() {
        // Null when no cast session is current, which is how tests check that casting has ended.
        CastSession session = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private boolean receiverIs(int state) {
        // Looks the receiver up again on every call, so it can be used inside idleUntil while the
        // session or its first status is still arriving; false until a status exists.
        return receiver() != null && receiver().getMediaStatus() != null && receiver().getMediaStatus().getPlayerState() == state;
    }

    private static String lesson(MediaQueueItem item) {
        // lessonHash is a custom metadata key put on items by the app and by item(); a null item
        // gives null, so equality checks inside idleUntil do not throw.
        return item == null ? null : item.getMedia().getMetadata().getString("lessonHash");
    }

    private List<String> queue() {
        List<String> hashes = new ArrayList<>();
        // Reads the receiver's queue in index order; callers must already have a session with a
        // media status.
        for (int i = 0; i < receiver().getMediaStatus().getQueueItemCount(); i++) hashes.add(lesson(receiver().getMediaStatus().getQueueItem(i)));
        return hashes;
    }

    /** A lesson as another sender would put it on the receiver, marked as the course's or a workshop's. */
    private MediaQueueItem item(String lesson, String key, String hash) {
        // Mirrors how the app's own items look: the lesson's playlist on the test server with
        // device=cast, plus lessonHash and either courseHash or workshopHash. The notification
        // test relies on that second key to tell a course item from a workshop item.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString("lessonHash", lesson);
        metadata.putString(key, hash);
        return new MediaQueueItem.Builder(new MediaInfo.Builder(server.baseUrl() + "/files/lessons/" + lesson + "/index.m3u8?device=cast")
                .setMetadata(metadata).build()).build();
    }

    /** Selects the stand-in device, as the chooser of any screen does. */
    private void startSession() {
        // Creates the shared instance first and idles the main looper so whatever it posted has
        // run and the device can appear in the route list below.
        CastContext.getSharedInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            // Selecting the route starts a cast session with that device, with no dialog involved.
            if (route.getName().equals("Living Room TV")) route.select();
        }
    }

    private void bind(Class<? extends Service> service) {
        // Robolectric hands this service's onBind result to every bindService for the component,
        // so the screen connects to a service instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.buildService(service).create().get().onBind(null));
    }

    private CoursePlayerView openCourse(String hash) {
        bind(CourseVideo.class);
        // setup runs create, start and resume; the course hash reaches the screen as the
        // courseHash extra.
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class,
                new Intent(app, CourseActivity.class).putExtra("courseHash", hash)).setup().get();
        CourseVideoFragment video = (CourseVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.videoFragment);
        // The course arrives over the network on another thread, so the test waits until the
        // fragment's course session exists before touching its player.
        idleUntil("the course", () -> video.getCourseSession() != null);
        return video.getPlayerView();
    }

    /** Taps a cast button and picks the stand-in device in the chooser, as a user does. */
    private void castWith(View button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The chooser dialog fills its list as routes are found, so the test waits for a dialog
        // with at least one entry before reading it.
        idleUntil("the device listed", () -> ShadowDialog.getLatestDialog() != null && chooser().getCount() > 0);
        ListView routes = chooser();
        assertEquals("Living Room TV", ((MediaRouter.RouteInfo) routes.getItemAtPosition(0)).getName());
        // Clicking the first entry selects that route, which starts the session the callers then
        // wait on.
        shadowOf(routes).performItemClick(0);
    }

    private static ListView chooser() {
        // Finds the list by the media-router library's own chooser list id inside the newest
        // dialog.
        return ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
    }

    private static void touch(View view, float x) {
        // A down then an up at the same point and time is a tap at x with y fixed at 10; on a time
        // bar it seeks to the fraction x / width of the stream.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
        }
    }

    private static boolean near(long expected, long actual) {
        // Positions are milliseconds sampled at different moments while playback runs, so they
        // count as equal within 1.5 s: 12000 and 13400 are near, 12000 and 13600 are not.
        return Math.abs(expected - actual) < 1500;
    }

    @Test
    public void castsACourseAndHandsBackToTheLocalPlayerAtTheReceiversPosition() {
        login("sam", "sam-pass");
        CoursePlayerView player = openCourse("js-basics");
        // Waits until local playback has actually advanced, so the position handed to the receiver
        // is above zero.
        idleUntil("local playback", () -> player.getCurrentLesson() != null && player.getCurrentPosition() > 0);
        long local = player.getCurrentPosition();

        castWith(player.findViewById(R.id.castButtonView));
        idleUntil("the receiver playing", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        MediaQueueItem item = receiver().getCurrentItem();
        // jsb-values, the second lesson, is where the course resumes for this user, as the
        // idle-receiver test also expects; its cast URL ends in device=cast.
        assertTrue(item.getMedia().getContentId().endsWith("/files/lessons/jsb-values/index.m3u8?device=cast"));
        assertEquals("Values and Types", item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("js-basics", item.getMedia().getMetadata().getString("courseHash"));
        // The receiver starts where local playback stood when casting began.
        assertTrue(near(local, receiver().getApproximateStreamPosition()));
        // The whole course is queued in course order, not just the current lesson.
        assertEquals(JS_BASICS, queue());
        assertEquals(View.VISIBLE, player.findViewById(R.id.castPlayerView).getVisibility());

        // Advances the main looper's clock 5 s so the receiver's position has moved on before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long remote = receiver().getApproximateStreamPosition();
        player.findViewById(R.id.castPlayerView).findViewById(R.id.castButtonView).performClick();
        idleUntil("the cast controller", () -> ShadowDialog.getLatestDialog() instanceof MediaRouteControllerDialog);
        // button1 is the controller dialog's positive button; the click ends the session at once,
        // so receiver() is already null on the next line.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertNull(receiver());
        assertEquals(View.GONE, player.findViewById(R.id.castPlayerView).getVisibility());
        // Back on the local player the same lesson continues from the receiver's position, not
        // from where local playback was before casting.
        assertEquals("jsb-values", player.getCurrentLesson().getHash());
        assertTrue(near(remote, player.getCurrentPosition()));
    }

    @Test
    public void theCastPlayersControlsDriveTheReceiver() {
        login("sam", "sam-pass");
        CoursePlayerView player = openCourse("js-basics");
        castWith(player.findViewById(R.id.castButtonView));
        idleUntil("the receiver playing", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        View cast = player.findViewById(R.id.castPlayerView);
        RemoteMediaClient receiver = receiver();

        // tap also idles the main looper, so what the click posted has run before the wait on the
        // receiver begins.
        tap(cast.findViewById(R.id.exo_pause));
        idleUntil("paused", () -> receiverIs(MediaStatus.PLAYER_STATE_PAUSED));
        tap(cast.findViewById(R.id.exo_play));
        idleUntil("playing", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        long at = receiver.getApproximateStreamPosition();
        tap(cast.findViewById(R.id.skipForwardButtonView));
        // One skip forward moves 10 s: from at to about at + 10000.
        assertTrue(near(at + 10000, receiver.getApproximateStreamPosition()));
        tap(cast.findViewById(R.id.skipBackButtonView));
        tap(cast.findViewById(R.id.skipBackButtonView));
        // Two skips back from at + 10000 land at about at - 10000, so each skip back moves 10 s.
        assertTrue(near(at - 10000, receiver.getApproximateStreamPosition()));
        View bar = cast.findViewById(R.id.exo_progress);
        idleUntil("the time bar", () -> bar.getWidth() > 0);
        touch(bar, bar.getWidth() / 2f);
        // Tapping the middle of the bar should put the receiver at half the stream's length, which
        // the test takes as about 210000 ms.
        assertTrue(near(210000, receiver.getApproximateStreamPosition()));

        tap(cast.findViewById(R.id.ccButtonView));
        // Captions on means track id 1 is the active one; captions off leaves no active track ids.
        idleUntil("captions on", () -> Arrays.equals(new long[]{1}, receiver.getMediaStatus().getActiveTrackIds()));
        tap(cast.findViewById(R.id.ccButtonView));
        idleUntil("captions off", () -> receiver.getMediaStatus().getActiveTrackIds().length == 0);
        // Rate and resolution are set through the player's own methods, and the receiver must
        // follow: 720 shows up as r=720 appended after device=cast in the current item's URL.
        player.updatePlaybackRate(1.6f);
        idleUntil("1.6x", () -> Math.abs(receiver.getMediaStatus().getPlaybackRate() - 1.6) < 0.01);
        player.updateVideoResolution(720);
        idleUntil("720p", () -> receiver.getCurrentItem().getMedia().getContentId().endsWith("?device=cast&r=720"));

        tap(cast.findViewById(R.id.nextButtonView));
        // jsb-functions is locked for this user: it loads on the receiver paused, with the locked
        // overlay shown in the cast player.
        idleUntil("the next lesson, locked and paused", () -> "jsb-functions".equals(lesson(receiver.getCurrentItem())) && receiverIs(MediaStatus.PLAYER_STATE_PAUSED));
        assertEquals(View.VISIBLE, cast.findViewById(R.id.lockedWrapperView).getVisibility());
        // Playing from the receiver side does not stick; the app pauses the locked lesson again.
        receiver.play();
        idleUntil("a locked lesson paused again", () -> receiverIs(MediaStatus.PLAYER_STATE_PAUSED));
        tap(cast.findViewById(R.id.prevButtonView));
        // Going back to the unlocked jsb-values resumes playback.
        idleUntil("the previous lesson", () -> "jsb-values".equals(lesson(receiver.getCurrentItem())) && receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
    }

    @Test
    public void anotherSendersQueueIsFilledInCourseOrder() {
        login("sam", "sam-pass");
        startSession();
        // Another sender has queued only two lessons, with jsb-dom current (start index 1);
        // opening the course must fill in the rest around them in course order and keep jsb-dom as
        // the player's lesson.
        receiver().queueLoad(new MediaQueueItem[]{item("jsb-scope", "courseHash", "js-basics"), item("jsb-dom", "courseHash", "js-basics")},
                1, MediaStatus.REPEAT_MODE_REPEAT_OFF, 0, null);
        CoursePlayerView player = openCourse("js-basics");
        idleUntil("the course's lessons queued in order", () -> JS_BASICS.equals(queue()));
        assertEquals("jsb-dom", player.getCurrentLesson().getHash());
    }

    @Test
    public void aLessonPickedWhileTheReceiverIsIdleIsLoaded() {
        login("sam", "sam-pass");
        startSession();
        // Loads the lesson hash "missing" on its own, which leaves the receiver idle as the wait
        // below checks; opening the course then has to load the lesson it resumes at.
        receiver().load(new MediaLoadRequestData.Builder().setMediaInfo(item("missing", "courseHash", "js-basics").getMedia()).build());
        idleUntil("the receiver idle", () -> receiverIs(MediaStatus.PLAYER_STATE_IDLE));
        openCourse("js-basics");
        idleUntil("the resumed lesson loaded", () -> "jsb-values".equals(lesson(receiver().getCurrentItem())));
    }

    @Test
    public void castsALiveWorkshopFromItsScreen() {
        login("sam", "sam-pass");
        bind(WorkshopVideo.class);
        WorkshopActivity activity = Robolectric.buildActivity(WorkshopActivity.class,
                new Intent(app, WorkshopActivity.class).putExtra("workshopHash", "ws-css-live")).setup().get();
        View player = activity.findViewById(R.id.playerView);
        // The cast button lives inside the local player's canvas and must be visible before the
        // live stream has started.
        View button = player.findViewById(R.id.canvasView).findViewById(R.id.castButtonView);
        assertEquals("the cast button shows the device", View.VISIBLE, button.getVisibility());
        idleUntil("the live stream", () -> player.getVisibility() == View.VISIBLE);
        View cast = player.findViewById(R.id.castPlayerView);
        castWith(button);
        idleUntil("the receiver playing the live stream", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        // A workshop is cast as a live stream from its live.m3u8 and tagged with workshopHash,
        // while the local canvas is hidden behind the cast player.
        assertTrue(receiver().isLiveStream());
        assertTrue(receiver().getCurrentItem().getMedia().getContentId().endsWith("/files/workshops/ws-css-live/live.m3u8"));
        assertEquals("ws-css-live", receiver().getCurrentItem().getMedia().getMetadata().getString("workshopHash"));
        assertEquals(View.VISIBLE, cast.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.canvasView).getVisibility());

        tap(cast.findViewById(R.id.exo_pause));
        idleUntil("paused", () -> receiverIs(MediaStatus.PLAYER_STATE_PAUSED));
        tap(cast.findViewById(R.id.exo_play));
        idleUntil("playing", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        View bar = cast.findViewById(R.id.exo_progress);
        // The live time bar shows LIVE where a finished stream would show its duration.
        idleUntil("the live time bar", () -> bar.getWidth() > 0 && "LIVE".equals(((TextView) cast.findViewById(R.id.exo_duration)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        // Ten seconds of looper time plus a real settle let the live seekable range grow before
        // its end is read; tapping the middle then seeks to about half of that end.
        long edge = receiver().getApproximateLiveSeekableRangeEnd();
        touch(bar, bar.getWidth() / 2f);
        assertTrue(near(edge / 2, receiver().getApproximateStreamPosition()));

        tap(cast.findViewById(R.id.fullscreenButtonView));
        // Fullscreen requests sensor landscape, and the close button finishes the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        tap(cast.findViewById(R.id.closeButtonView));
        assertTrue(activity.isFinishing());
    }

    /** Opens the live workshop, casts it from its screen and leaves the screen without closing it (home button). */
    private void castTheLiveWorkshop() {
        ActivityController<WorkshopActivity> screen = Robolectric.buildActivity(WorkshopActivity.class,
                new Intent(app, WorkshopActivity.class).putExtra("workshopHash", "ws-css-live")).setup();
        PlayerView local = screen.get().findViewById(R.id.canvasView);
        // Waits for local playback to move before casting, so there is a position to hand over.
        idleUntil("local playback", () -> local.getPlayer() != null && local.getPlayer().getCurrentPosition() > 0);
        castWith(local.findViewById(R.id.castButtonView));
        idleUntil("the receiver playing", () -> receiverIs(MediaStatus.PLAYER_STATE_PLAYING));
        // The controller is paused and stopped but not destroyed, so the screen still exists while
        // the receiver keeps playing.
        screen.pause().stop();
    }

    @Test
    public void aWorkshopScreenOpenedWhileCastingResumesAtTheReceiversPositionWhenCastingStops() {
        login("bea", "bea-pass");
        bind(WorkshopVideo.class);
        castTheLiveWorkshop();
        // opened again, as from the Cast notification or the list
        WorkshopActivity again = Robolectric.buildActivity(WorkshopActivity.class,
                new Intent(app, WorkshopActivity.class).putExtra("workshopHash", "ws-css-live")).setup().get();
        PlayerView local = again.findViewById(R.id.canvasView);
        // This second screen finds the session already running; its player exists once the bound
        // service has handed it over.
        idleUntil("the service bound", () -> local.getPlayer() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        long remote = receiver().getApproximateStreamPosition();
        // Stopping the session returns playback to this screen, which must be playing from about
        // where the receiver was.
        stopCasting();
        assertTrue(local.getPlayer().getPlayWhenReady());
        assertTrue(near(remote, local.getPlayer().getCurrentPosition()));
    }

    @Test
    public void theMiniPlayerShowsTheWorkshopOnTheCastPlayerWhileCastingAndTheLocalOneAfter() {
        login("bea", "bea-pass");
        bind(WorkshopVideo.class);
        // a list opened before casting, shown again while casting
        ActivityController<UpcomingWorkshopsActivity> list = Robolectric.buildActivity(UpcomingWorkshopsActivity.class).setup();
        // Stopped before casting starts, so this list only learns about the session when it is
        // shown again.
        list.pause().stop();
        castTheLiveWorkshop();
        // restart and resume bring the first list back on screen while the receiver plays.
        list.restart().resume();
        View mini = list.get().findViewById(R.id.miniPlayerView);
        // and a list opened while casting
        View miniOpenedWhileCasting = Robolectric.buildActivity(UpcomingWorkshopsActivity.class).setup().get().findViewById(R.id.miniPlayerView);
        // Both lists, the resumed one and the one created during casting, must show the workshop
        // on the cast player with its pause button shown, meaning it is playing.
        for (View each : new View[] {mini, miniOpenedWhileCasting}) {
            View cast = each.findViewById(R.id.castPlayerView);
            idleUntil("the workshop on the cast player", () -> each.getVisibility() == View.VISIBLE && cast.getVisibility() == View.VISIBLE
                    && cast.findViewById(R.id.exo_pause).isShown());
            assertEquals("CSS Layout Live", ((TextView) each.findViewById(R.id.titleLabelView)).getText().toString());
        }
        stopCasting();
        PlayerView local = mini.findViewById(R.id.canvasView);
        // After casting stops, the first list's mini player switches to its local canvas and
        // plays; the second list's mini player must show its canvas too.
        idleUntil("the local player", () -> local.getVisibility() == View.VISIBLE && local.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, miniOpenedWhileCasting.findViewById(R.id.canvasView).getVisibility());
    }

    @Test
    public void theCastNotificationOpensWhatTheReceiverPlays() {
        login("sam", "sam-pass");
        startSession();
        // The receiver's current item carries courseHash, as a course's item would, so the
        // notification must lead to CourseActivity for js-basics.
        receiver().queueLoad(new MediaQueueItem[]{item("jsb-values", "courseHash", "js-basics")}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, 0, null);
        Intent course = openFromNotification();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("js-basics", course.getStringExtra("courseHash"));

        // The same lesson tagged with workshopHash instead must lead to the workshop screen, so
        // the choice follows the metadata key, not the lesson hash.
        receiver().queueLoad(new MediaQueueItem[]{item("jsb-values", "workshopHash", "ws-css-live")}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, 0, null);
        Intent workshop = openFromNotification();
        assertEquals(WorkshopActivity.class.getName(), workshop.getComponent().getClassName());
        assertEquals("ws-css-live", workshop.getStringExtra("workshopHash"));
    }

    /** Taps the Cast notification and returns the screen that CastTargetActivity opens. */
    private Intent openFromNotification() {
        // Lets the notification be posted after the receiver's queue change before reading it.
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification as the Cast one and reads the Intent its content
        // PendingIntent would send.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CastTargetActivity target = Robolectric.buildActivity(CastTargetActivity.class, intent).setup().get();
        // CastTargetActivity decides from the receiver's current item, which it reads
        // asynchronously, so the looper and network get time before its started screen is read.
        settle();
        return shadowOf(target).getNextStartedActivity();
    }
}
