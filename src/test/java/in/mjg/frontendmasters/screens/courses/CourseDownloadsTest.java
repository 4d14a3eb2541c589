/*
 * Robolectric tests of lesson downloads, run as a signed-in user. The first drives the downloads
 * screen from a course header through progress, pause, resume, failure, retry, removal and
 * add-all, then opens a lesson back in the course player. The second downloads a lesson, cuts the
 * network, and checks that the offline list and the player use only the downloaded file. The test
 * server's holdPlaylists and playlistError switches stall or fail downloads, and idleUntil waits
 * for each state that the rows or the player must reach.
 */
package in.mjg.frontendmasters.screens.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Sets;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.screens.courses.views.CourseDownloadsLessonCellView;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerExoView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Cache;
import in.mjg.frontendmasters.services.CourseVideo;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Resource;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CourseDownloadsTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by the screens under test and by the assertions.
     */
    private final Downloader downloader = Downloader.getInstance();

    @Before
    public void signIn() {
        login("sam", "sam-pass");
        // as Android: the binding reaches the service's binder, and unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Robolectric hands a bound connection only the binder registered here, so bindService for
        // CourseVideo gets the binder of a created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CourseVideo.class),
                Robolectric.buildService(CourseVideo.class).create().get().onBind(null));
    }

    /**
     * The wait ends when contentPanelView becomes VISIBLE.
     */
    private ActivityController<CourseActivity> openCourse(Intent intent) {
        ActivityController<CourseActivity> course = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        idleUntil("course", () -> course.get().findViewById(R.id.contentPanelView).getVisibility() == View.VISIBLE);
        return course;
    }

    /**
     * Matches the exact title among the list's laid-out children, skips views of other types, and
     * fails the test when no row has that title.
     */
    private static CourseDownloadsLessonCellView row(CourseDownloadsActivity screen, String title) {
        ViewGroup list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof CourseDownloadsLessonCellView && ((CourseDownloadsLessonCellView) row).titleView.getText().equals(title)) {
                return (CourseDownloadsLessonCellView) row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Reads the Download stored in the row's data, so it is called only once a download has begun;
     * otherwise it throws NullPointerException.
     */
    private static int progress(CourseDownloadsLessonCellView row) {
        return ((Download) row.getData().get("download")).getProgress();
    }

    /**
     * Returns null for a row with no download yet.
     */
    private static Status status(CourseDownloadsLessonCellView row) {
        Download download = (Download) row.getData().get("download");
        return download == null ? null : download.getStatus();
    }

    /**
     * Clicks, then waits for the given condition; the text only names the wait.
     */
    private static void tap(View view, String what, BooleanSupplier then) {
        view.performClick();
        idleUntil(what, then);
    }

    @Test
    public void downloadsLessonsFromTheCourseHeader() {
        ActivityController<CourseActivity> course = openCourse(new Intent(app, CourseActivity.class).putExtra("courseHash", "js-basics"));
        course.get().findViewById(R.id.downloadButtonView).performClick();
        CourseDownloadsActivity screen = follow(course.get(), CourseDownloadsActivity.class);
        // The course screen is paused and stopped as it would be behind the downloads screen, and
        // later it is resumed with newIntent.
        course.pause().stop();
        idleUntil("rows", () -> ((ViewGroup) screen.findViewById(R.id.listView)).getChildCount() > 2);
        CourseDownloadsLessonCellView intro = row(screen, "Introduction"), values = row(screen, "Values and Types");
        assertEquals(View.VISIBLE, intro.downloadButtonView.getVisibility());

        // add one: the row follows the downloader's messages; pause and resume midway
        server.holdPlaylists = true;
        // holdPlaylists stalls the download, so progress stays between 0 and 100 for long enough
        // to pause; the same button pauses and then resumes it.
        tap(intro.downloadButtonView, "progress", () -> intro.pauseLabelView.getVisibility() == View.VISIBLE && progress(intro) > 0);
        assertTrue(progress(intro) < 100);
        tap(intro.findViewById(R.id.pauseResumeButtonView), "paused", () -> intro.resumeLabelView.getVisibility() == View.VISIBLE);
        tap(intro.findViewById(R.id.pauseResumeButtonView), "resumed", () -> intro.pauseLabelView.getVisibility() == View.VISIBLE);
        server.holdPlaylists = false;
        idleUntil("completed", () -> status(intro) == Status.COMPLETED);
        assertEquals(View.VISIBLE, intro.removeButtonView.getVisibility());
        assertEquals(View.GONE, intro.pauseLabelView.getVisibility());

        // a failed download shows retry, which downloads it again
        server.playlistError = 503;
        // A 503 for playlists fails the download and shows retry; the error is cleared before the
        // same button retries it to completion.
        tap(values.downloadButtonView, "failure", () -> values.retryLabelView.getVisibility() == View.VISIBLE);
        server.playlistError = 0;
        tap(values.findViewById(R.id.pauseResumeButtonView), "retried", () -> status(values) == Status.COMPLETED);

        // remove one, then all; add all takes only the lessons an unpaid user may play
        tap(intro.removeButtonView, "removed", () -> intro.downloadButtonView.getVisibility() == View.VISIBLE);
        // Removing clears the downloader's entry, not just the row.
        assertNull(downloader.get("js-basics", "jsb-intro"));
        tap(screen.findViewById(R.id.removeTextButtonView), "all removed", () -> !downloader.has("js-basics"));
        tap(screen.findViewById(R.id.downloadTextButtonView), "all added", () -> status(intro) == Status.COMPLETED && status(values) == Status.COMPLETED);
        // Add-all queued only the two lessons the user may play, and registry keys take the form
        // course:lesson, as in "js-basics:jsb-intro".
        assertEquals(Sets.newHashSet("js-basics:jsb-intro", "js-basics:jsb-values"), Sets.newHashSet(downloader.getRegistryKeys()));
        // Add-all also stores each lesson's transcript and thumbnail in Resource.
        String transcript = server.baseUrl() + "/files/lessons/jsb-values/transcript.vtt";
        idleUntil("transcript and thumbnail", () -> Resource.getInstance().contains(transcript)
                && Resource.getInstance().contains(server.baseUrl() + "/files/images/jsb-values.png"));

        // a lesson opens the course screen at that lesson, through its onNewIntent
        intro.performClick();
        // The tap starts CourseActivity; the existing controller receives it through newIntent and
        // is restarted as when returning to that screen.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        course.newIntent(intent).restart().resume();
        CoursePlayerExoView player = course.get().findViewById(R.id.exoPlayerView);
        // The player is ready once it shows a duration of 03:05, and its current lesson must be
        // the one tapped.
        idleUntil("lesson", () -> "03:05".equals(((TextView) player.findViewById(R.id.exo_duration)).getText().toString()));
        assertEquals("jsb-intro", player.getCurrentLesson().getHash());
    }

    @Test
    public void offlineListsAndPlaysDownloadedCourses() {
        // PriorityCache loads the course, and the wait ends when its endpoint is cached, so it can
        // be read without a network.
        Course.show("js-basics", null, Api.HTTPCachePolicy.PriorityCache);
        idleUntil("course", () -> Cache.getInstance().contains(Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/js-basics/"));
        downloader.add("js-basics", "jsb-intro");
        idleUntil("download", () -> downloader.get("js-basics", "jsb-intro").getStatus() == Status.COMPLETED);

        // With no active network and a connectivity broadcast, getConnectivityStatus reports 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, NetworkChangeReceiver.getConnectivityStatus(app));
        server.playlistError = 503; // nothing streams: only a downloaded file plays

        OfflineCoursesActivity offline = Robolectric.buildActivity(OfflineCoursesActivity.class).setup().get();
        ViewGroup list = offline.findViewById(R.id.listView);
        idleUntil("offline list", () -> list.getChildCount() > 0);
        // Only the course with a downloaded lesson is listed.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(offline).getNextStartedActivity();

        // the course resumes at a lesson not downloaded: the offline error
        ActivityController<CourseActivity> course = openCourse(open);
        // The error is read from the player's own label.
        CoursePlayerExoView player = course.get().findViewById(R.id.exoPlayerView);
        TextView error = player.findViewById(R.id.errorMessageLabelView);
        idleUntil("offline error", () -> error.getText().toString().startsWith("This lesson is not available offline"));
        TextView header = course.get().findViewById(R.id.downloadButtonView);
        // The header download button is drawn in the accent color.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), header.getCurrentTextColor());

        // the downloaded lesson plays from its file
        course.pause().stop().newIntent(new Intent(open).putExtra("lessonHash", "jsb-intro")).restart().resume();
        // The course is restarted with the downloaded lesson's hash; playing means the duration
        // reads 03:05, the position has moved past 00:00, and the error wrapper is hidden.
        TextView position = player.findViewById(R.id.exo_position), duration = player.findViewById(R.id.exo_duration);
        idleUntil("playing", () -> "03:05".equals(duration.getText().toString()) && !"00:00".equals(position.getText().toString()));
        assertEquals(View.GONE, player.findViewById(R.id.errorWrapperView).getVisibility());
    }
}
