/*
 * Runs a single course screen, made of a video player fragment and a content fragment for lessons
 * and notes. onCreate reads courseHash from the intent, finds both fragments, becomes their
 * selection delegate and builds a CourseDataSource. Each data update then prepares both fragments
 * with the course and its session. User actions come back through the two selected methods, which
 * route them to the player, the fragments or other screens and forward anything else.
 * isFullscreen, pendingLessonHash and the player lifecycle are kept in step with rotation, new
 * intents and the activity callbacks.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beldafen.services.Messenger;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.NoteSession;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.account.StoreActivity;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerExoView;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerView;

import org.apache.commons.lang3.tuple.Pair;

public class CourseActivity extends ContentActivity implements ScreenDataSourceDelegate {
    private static final String TAG = "CourseActivity";

    @BindView(R.id.mediaWrapperView)
    protected ViewGroup videoWrapperView;

    @BindView(R.id.contentWrapperView)
    protected ViewGroup contentWrapperView;

    /**
     * Names the course to load. It is read from the launching intent and replaced when the loaded
     * course points to an updated course.
     */
    private String courseHash;

    private CourseVideoFragment videoFragment;
    private CourseContentFragment contentFragment;

    /**
     * Holds at most one delayed lesson-selection runnable, because every post is preceded by
     * clearing the queue.
     */
    private Handler lessonDebouncer = new Handler();

    /**
     * A boxed Boolean that is unboxed by updateMainLayout and updateSystemUi, so onCreate sets it
     * before any layout work. On phones it follows landscape; on tablets the fullscreen button
     * toggles it.
     */
    private Boolean isFullscreen;

    private CourseOrientationListener orientationListener;

    /**
     * Lesson hash from a new intent, waiting until both the course and the player are ready; null
     * means nothing is waiting.
     */
    private String pendingLessonHash;

    /**
     * dataSource is declared in the base class, and initDataSource here assigns a
     * CourseDataSource, which this cast relies on.
     */
    private CourseDataSource getDataSource() {
        return (CourseDataSource) dataSource;
    }

    public CourseActivity() {
        activityLayout = R.layout.activity_course;
    }

    /**
     * Hands orientation back to the user setting once the device is physically turned to a new
     * posture. On phones the fullscreen button forces sensor portrait or landscape. When the
     * sensor then reports the posture opposite to savedOrientation, the listener records the new
     * posture and requests SCREEN_ORIENTATION_USER.
     */
    public class CourseOrientationListener extends OrientationEventListener
    {
        /**
         * An int field starts at 0, which equals SCREEN_ORIENTATION_LANDSCAPE, so the first
         * portrait reading flips it to portrait and requests the user orientation.
         */
        public int savedOrientation;

        public CourseOrientationListener(Context context, int rate)
        {
            super(context, rate);
        }

        /**
         * Takes degrees from OrientationEventListener, where 0 is upright. Anything within 45
         * degrees either side counts as portrait: 30 and 330 are portrait, 90 and 270 are not.
         * ORIENTATION_UNKNOWN (-1) is below 45, so it also counts as portrait.
         */
        private boolean isPortrait(int orientation) {
            return (orientation < 45 || orientation > 315);
        }

        @Override
        public void onOrientationChanged(int orientation)
        {
            // Device is set to a locked orientation.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0) {
                return;
            }

            boolean isConfigPortrait = isPortrait(orientation);
            // Only a change of posture relative to savedOrientation acts, so repeated readings in
            // the same posture request nothing.
            if (isConfigPortrait && savedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (!isConfigPortrait && savedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

    }

    /**
     * Slides the next screen in from the left while this one stays still. It is called right after
     * startActivity so that it applies to that transition.
     */
    private void setCustomTransition() {
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_stay);
    }

    @Override
    protected void initDataSource() {
        // Rebuilding the data source from the current courseHash is also how retry and the switch
        // to an updated course reload the screen.
        dataSource = new CourseDataSource(
            this,
            this,
            courseHash
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets keep their isFullscreen value across rotation; phones become fullscreen exactly
        // when landscape.
        Boolean isPhone = !getResources().getBoolean(R.bool.isTablet);
        Boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isPhone) {
            isFullscreen = isLandscape;
        }

        // Layout and system bars are redone for the new configuration before the lesson list is
        // scrolled.
        updateOrientation();

        // Scroll back to the selected lesson after the layout is refreshed.
        Course course = contentFragment.getLessonsFragment().getCourse();
        Lesson selectedLesson = contentFragment.getLessonsFragment().getSelectedLesson();

        if (course == null || selectedLesson == null)
            return;

        // The chapter and lesson indices are looked up again by the selected lesson's hash, so the
        // scroll targets that lesson in the refreshed layout.
        int selectedChapterIndex = course.getChapterIndex(selectedLesson.getHash());
        int selectedLessonIndex = course.getLessonIndex(selectedLesson.getHash());
        contentFragment.getLessonsFragment().scrollToLesson(selectedChapterIndex, selectedLessonIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Boolean isPhone = !getResources().getBoolean(R.bool.isTablet);
        // Uses the same rule as onConfigurationChanged: the screen starts fullscreen only for a
        // phone in landscape.
        isFullscreen = isLandscape && isPhone;

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry courseHash in its extras; it is read before
        // initDataSource, which builds the data source from it.
        courseHash = extras.getString("courseHash");

        // SENSOR_DELAY_NORMAL sets how often readings arrive. The listener stays idle until
        // onResume enables it, and onPause disables it again.
        orientationListener = new CourseOrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);

        loadingPanelView.setMessage("Loading course details");
        emptyPanelView.setMessage("Course not found");
        errorPanelView.setMessage("Failed to load course data");

        FragmentManager manager = getSupportFragmentManager();

        // Both fragments are found in the layout by id and cast. The activity becomes their
        // delegate before initDataSource, so their selections reach it once data is shown.
        videoFragment = (CourseVideoFragment) manager.findFragmentById(R.id.videoFragment);
        videoFragment.setSelectionDelegate(this);

        contentFragment = (CourseContentFragment) manager.findFragmentById(R.id.contentFragment);
        contentFragment.setSelectionDelegate(this);

        initDataSource();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the activity is destroyed without finishing, as during recreation, the player is
        // left alone; only a real finish releases it.
        if (!isFinishing()) return;
        videoFragment.getPlayerView().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. The lesson hash is only stored
        // here, and playPendingLesson plays it from onStart, onResume, a lesson switch or a data
        // update.
        setIntent(intent);

        Bundle extras = getIntent().getExtras();
        pendingLessonHash = extras.getString("lessonHash");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Progress updates are received only between onResume and onPause.
        Messenger.getInstance().unregister(this);
        // On API 23 and below the player and the keep-screen-on flag follow pause and resume. From
        // API 24, where a paused activity can stay visible in multi-window mode, they follow stop
        // and start. The SDK checks make each happen in exactly one pair of callbacks.
        if (Util.SDK_INT <= 23) {
            videoFragment.getPlayerView().onStop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        orientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This message name must match the one handleMessage compares against.
        Messenger.getInstance().register("services::progress::updated::session", this);

        if ((Util.SDK_INT <= 23)) {
            videoFragment.playerView.onStart();
            updateOrientation();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playPendingLesson();
        }
        orientationListener.enable();
        // The course header is refreshed on every resume.
        contentFragment.updateCourseHeaderUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            videoFragment.playerView.onStart();
            updateOrientation();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playPendingLesson();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            videoFragment.getPlayerView().onStop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the system UI flags for the current isFullscreen whenever window focus
        // changes, whether gained or lost.
        updateSystemUi();
    }

    @Override
    public void handleMessage(String msg, Object payload) {
        // Only a session with the same hash as the one shown replaces it; updates for other
        // sessions are dropped, as are updates before any session has loaded.
        if (msg.equals("services::progress::updated::session")) {
            if (dataSource == null) return;

            CourseDataSource dataSource = (CourseDataSource) this.dataSource;
            if (dataSource == null || dataSource.getCourseSession() == null)
                return;

            CourseSession updatedSession = (CourseSession) payload;
            if (!updatedSession.getHash().equals(dataSource.getCourseSession().getHash()))
                return;

            dataSource.setCourseSession(updatedSession);
        } else {
            // Any other message goes to the base class.
            super.handleMessage(msg, payload);
        }
    }

    @Override
    public void selected(String action, Object payload) {
        // Handles the player moving to another lesson by itself. The lesson hash payload becomes
        // indices to select and scroll the list, the content pane is pointed at the lesson, and
        // any pending lesson is tried now that the player reports one.
        if (action.equals(CoursePlayerExoView.Messages.didSwitchToLesson.name())) {
            Course course = getDataSource().getCourse();

            String lessonHash = (String) payload;
            int selectedChapterIndex = course.getChapterIndex(lessonHash);
            int selectedLessonIndex = course.getLessonIndex(lessonHash);

            contentFragment.getLessonsFragment().select(selectedChapterIndex, selectedLessonIndex);
            contentFragment.getLessonsFragment().scrollToLesson(selectedChapterIndex, selectedLessonIndex);
            contentFragment.setCurrentLesson(course.lesson(lessonHash));
            playPendingLesson();
            return;
        }

        // The payload is "chapterIndex:lessonIndex". For example, "2:5" plays the sixth lesson of
        // the third chapter after 250 ms, unless another selection arrives first.
        if (action.equals("didSelectLesson")) {
            // Clearing first drops any earlier selection still waiting, so a quick run of taps
            // plays only the last one.
            lessonDebouncer.removeCallbacksAndMessages(null);

            // Debounce lesson selections by 250ms.
            lessonDebouncer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] chapterAndLesson = ((String) payload).split(":");

                    int selectedChapterIndex = new Integer(chapterAndLesson[0]);
                    int selectedLessonIndex = new Integer(chapterAndLesson[1]);

                    Course course = getDataSource().getCourse();
                    // Negative indices are written to the crash log, together with the raw
                    // payload, before the lookup.
                    if (selectedChapterIndex < 0 || selectedLessonIndex < 0) {
                        FirebaseCrashlytics.getInstance().
                                log("didSelectLesson: " + payload + ", " + selectedChapterIndex + ":" + selectedLessonIndex);
                    }

                    Lesson selectedLesson = course.getChapters().get(selectedChapterIndex).getLessons().get(selectedLessonIndex);
                    Lesson currentLesson = videoFragment.getPlayerView().getCurrentLesson();

                    // Choosing the lesson that is already current does nothing, so it is not
                    // restarted from 0.
                    if (currentLesson != null && currentLesson.getHash().equals(selectedLesson.getHash()))
                        return;

                    videoFragment.getPlayerView().play(selectedLesson, 0L);
                }
            }, 250);

            return;
        }

        if (action.equals("didSelectAnnotation")) {
            Pair<Lesson, Lesson.LessonAnnotation> lessonAndAnnotation = (Pair<Lesson, Lesson.LessonAnnotation>) payload;
            Lesson lesson = lessonAndAnnotation.getLeft();
            Lesson.LessonAnnotation annotation = lessonAndAnnotation.getRight();
            // play takes milliseconds while annotation positions are scaled by 1000, so a position
            // of 75 becomes 75000.
            videoFragment.getPlayerView().play(lesson, annotation.getPosition() * 1000L);
            return;
        }

        if (action.equals(CoursePlayerView.Messages.lessonAnnotationChanged.name())) {
            contentFragment.setCurrentAnnotation((Lesson.LessonAnnotation) payload);
            return;
        }

        // Unhandled two-argument actions are forwarded with an empty entity.
        notifySelectionDelegate(action, "", payload);
    }

    @Override
    public void selected(String action, String entity, Object payload) {
        // Retry rebuilds the data source from the same courseHash.
        if (action.equals("tap") && entity.equals("button") && payload.equals("retry")) {
            initDataSource();
            return;
        }

        if (action.equals("tapped") && entity.equals("button") && payload.equals("close")) {
            finish();
            return;
        }

        // The course state may name a target id for an updated course. If it does, the screen
        // reloads that course in place; if not, the action does nothing.
        if (action.equals("show-updated") && entity.equals("course")) {
            String targetHash = null;
            Course.State state = getDataSource().getCourse().getState();

            if (state != null)
                targetHash = state.getTargetId();

            if (targetHash != null) {
                courseHash = targetHash;
                initDataSource();
            }

            return;
        }

        if (action.equals("tapped") && entity.equals("button") && payload.equals("fullscreen")) {
            // Phones change fullscreen by forcing an orientation. The configuration change that
            // follows sets isFullscreen from landscape, and the orientation listener later
            // releases the lock. Tablets flip the flag directly and relayout without rotating.
            Boolean isPhone = !getResources().getBoolean(R.bool.isTablet);
            if (isPhone) {
                setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            }

            isFullscreen = !isFullscreen;
            updateOrientation();

            return;
        }

        if (action.equals("tapped") && entity.equals("button") && payload.equals("subscribe")) {
            startActivity(new Intent(this, StoreActivity.class));
            return;
        }

        if (action.equals("tapped") && entity.equals("button") && payload.equals("show-downloads")) {
            Intent intent = new Intent(this, CourseDownloadsActivity.class);
            // The downloads screen receives the same courseHash this screen shows.
            intent.putExtra("courseHash", courseHash);
            startActivity(intent);
            setCustomTransition();
            return;
        }

        // Handling notes.
        if (action.equals(CourseContentNotesFragment.Messages.addNoteButtonPressed.name())) {
            User user = User.getCurrent(this);
            Boolean isLoading = videoFragment.playerView.isLoading();
            Lesson lesson = videoFragment.getPlayerView().getCurrentLesson();

            // Adding a note needs a confirmed email, a player that is not loading and a current
            // lesson. If any is missing, a dialog is shown and no editor opens.
            if (user.hasPendingEmailConfirmation() || isLoading || lesson == null) {
                new MaterialDialog.Builder(this).
                    title("No Video Playing").
                    content("You can add a note only when a lesson is selected, and the video is playing or has been paused.").
                    negativeText("Dismiss").
                    show();

                return;
            }

            // The player is paused before its position is read, so playback does not run past the
            // noted point while the editor is open.
            videoFragment.playerView.pause();

            // Note positions are whole seconds: a position of 95400 ms gives 95. A new note passes
            // null for its hash and body, while the edit path passes the note's own.
            Long position = videoFragment.playerView.getCurrentPosition() / 1000L;
            contentFragment.getNotesFragment().showNoteEditor(null, lesson, null, position);

            return;
        }

        if (action.equals(CourseContentNotesFragment.Messages.editNoteButtonPressed.name())) {
            NoteSession note = (NoteSession) payload;

            // The note's lesson is looked up in the course currently loaded; if it is not found,
            // the dialog is shown and the editor stays closed.
            Lesson lesson = getDataSource().getCourse().lesson(note.getLessonHash());
            if (lesson == null) {
                new MaterialDialog.Builder(this).
                        title("Missing Lesson").
                        content("Failed to find the lesson associated with this note.").
                        negativeText("Dismiss").
                        show();

                return;
            }

            videoFragment.playerView.pause();

            String noteHash = note.getHash();
            String noteBody = note.getBody();
            Long notePosition = note.getPosition();

            // Editing reopens the editor with the note's stored position, which is already in
            // seconds.
            contentFragment.getNotesFragment().showNoteEditor(noteHash, lesson, noteBody, notePosition);
            return;
        }

        // Playing selected note.
        if (action.equals("selected") && entity.equals("note")) {
            // The payload is a note hash. The note's lesson plays from the note position scaled to
            // milliseconds, and the lesson list then scrolls to the selected lesson.
            CourseSession cs = getDataSource().getCourseSession();
            String noteHash = (String) payload;
            NoteSession note = cs.note(noteHash);
            Lesson lesson = getDataSource().getCourse().lesson(note.getLessonHash());
            videoFragment.getPlayerView().play(lesson, note.getPosition() * 1000L);
            contentFragment.getLessonsFragment().scrollToSelectedLesson(true);
            return;
        }

        // Pass along the message to the delegate
        notifySelectionDelegate(action, entity, payload);
    }

    /**
     * Plays the lesson whose hash was delivered by onNewIntent, starting from 0, and then clears
     * the hash. If no lesson matches, or the player has not reported a lesson since its service
     * bound, the hash stays pending for the next call.
     */
    void playPendingLesson() {
        if (pendingLessonHash == null || videoFragment.getPlayerView().getCurrentLesson() == null) return;

        CourseDataSource dataSource = getDataSource();
        Course course = dataSource.getCourse();

        for (Chapter chapter : course.getChapters()) {
            for (Lesson lesson : chapter.getLessons()) {
                // After a match pendingLessonHash is null, so equals fails for every later lesson
                // and at most one play happens per call.
                if (lesson.getHash().equals(pendingLessonHash)) {
                    videoFragment.getPlayerView().play(lesson, 0L);
                    pendingLessonHash = null;
                }
            }
        }
    }

    /**
     * Applies isFullscreen to the player, then sets the LinearLayout weights of the video and
     * content wrappers inside the content panel.
     */
    protected void updateMainLayout() {
        videoFragment.getPlayerView().setFullscreen(isFullscreen);

        int screenOrientation = getResources().getConfiguration().orientation;
        Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        Boolean isLandscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isFullscreen) {
            // The weight sum is set to the video wrapper's own weight, so its weight equals the
            // whole sum.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoWrapperView.getLayoutParams();
            ((LinearLayout) contentPanelView).setWeightSum(params.weight);
        } else {
            ((LinearLayout) contentPanelView).setWeightSum(10);

            LinearLayout.LayoutParams contentParams;
            // A tablet in landscape puts the two side by side, 6 parts video to 4 parts content
            // across the width. A zero width lets the weights alone decide each width.
            if (isTablet && isLandscape) {
                ((LinearLayout) contentPanelView).setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoWrapperView.getLayoutParams();
                videoParams.width = 0;
                videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoParams.weight = 6;
                videoWrapperView.setLayoutParams(videoParams);

                contentParams = (LinearLayout.LayoutParams) contentWrapperView.getLayoutParams();
                contentParams.width = 0;
                contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentParams.weight = 4;
            } else {
                ((LinearLayout) contentPanelView).setOrientation(LinearLayout.VERTICAL);
                // Every other case stacks the two vertically, with 4 parts video and 6 parts
                // content; a zero height lets the weights decide.
                contentParams = (LinearLayout.LayoutParams) contentWrapperView.getLayoutParams();

                LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoWrapperView.getLayoutParams();
                videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoParams.height = 0;
                videoParams.weight = 4;
                videoWrapperView.setLayoutParams(videoParams);

                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentParams.height = 0;
                contentParams.weight = 6;
            }

            // The content params are applied once here for both branches.
            contentWrapperView.setLayoutParams(contentParams);
        }
    }

    protected void updateOrientation() {
        // System UI flags are applied before the layout; both read isFullscreen.
        updateSystemUi();
        updateMainLayout();
    }

    protected void updateSystemUi() {
        View decorView;
        int uiOptions;

        if (isFullscreen) {
            decorView = getWindow().getDecorView();
            // Fullscreen hides the status and navigation bars in sticky immersive mode, and the
            // layout flags keep the content from resizing. Outside fullscreen, 0 clears all of
            // these flags.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            decorView = getWindow().getDecorView();
            uiOptions = 0;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();

        // The error message is set on every update, before the canShowData check, so it matches
        // the current connectivity whenever the error panel is visible.
        if (!hasNetworkConnection())
            errorPanelView.setMessage("This course is not available offline. Please connect to the internet and try again.");
        else
            errorPanelView.setMessage("Failed to load course data");

        if (!dataSource.canShowData()) return;

        // The layout is refreshed before the fragments are prepared with the course and its
        // session.
        updateOrientation();

        Course course = getDataSource().getCourse();
        CourseSession session = getDataSource().getCourseSession();

        videoFragment.prepare(course, session);
        contentFragment.prepare(course, session);

        // Data has just arrived, so a lesson waiting from a new intent can play now, provided the
        // player reports a current lesson.
        playPendingLesson();
    }

    private boolean hasNetworkConnection() {
        // Get connectivity manager.
        ConnectivityManager connectivity = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get network info & determine whether there is connectivity.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
