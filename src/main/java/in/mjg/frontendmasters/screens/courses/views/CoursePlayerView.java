/*
 * Wraps a local player view and a Cast player view and switches between them when the Cast session
 * manager reports a start, resume, end or failed resume; on a switch, the outgoing player's lesson
 * and millisecond position pass to the incoming one. Play, pause and resolution changes go to one
 * player, chosen by cast state or by visibility, while lifecycle, session, fullscreen and rate
 * calls go to both. Both players report back through selected(), which turns local timeline ticks
 * into annotation changes and forwards the rest to a weakly held delegate. The host must forward
 * onStart, onStop and onDestroy.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.services.BaseService;

import java.lang.ref.WeakReference;

/**
 * Hosts the local player and the cast player in one frame and shows exactly one of them: the cast
 * one while a Cast session is on. Their messages go on to this view's own delegate.
 */
public class CoursePlayerView extends FrameLayout implements SelectionDelegate {
    /**
     * Keys this view sends on its own, passed to the delegate by name().
     */
    public enum Messages {
        lessonAnnotationChanged,
    }

    private final static String TAG = "CoursePlayerView";

    @BindView(R.id.exoPlayerView)
    protected CoursePlayerExoView exoPlayerView;

    @BindView(R.id.castPlayerView)
    protected CoursePlayerCastView castPlayerView;

    /**
     * Held weakly so the view does not keep its delegate alive; without one, messages are only
     * logged.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    /**
     * Set by prepare(); until then courseLesson() returns null, so a player switch starts no
     * lesson and no annotation is reported.
     */
    private Course course;
    /**
     * Null when Google Play services is unavailable, which onDestroy checks before removing it.
     */
    private CastSessionListener castSessionListener;
    /**
     * Last annotation sent to the delegate, compared by identity so only changes are sent.
     */
    private Lesson.LessonAnnotation currentAnnotation;

    public CoursePlayerView(Context context) {
        super(context);
        setupUI(context);
    }

    public CoursePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public CoursePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    /**
     * Connected means a current Cast session that has a remote media client; a missing link
     * anywhere in that chain gives false.
     */
    private Boolean isConnectedToCast() {
        SessionManager sessionManager = CastContext.getSharedInstance(this.getContext()).getSessionManager();
        CastSession castSession = sessionManager == null ? null : sessionManager.getCurrentCastSession();

        RemoteMediaClient remoteMediaClient = castSession == null ? null : castSession.getRemoteMediaClient();

        return remoteMediaClient != null;
    }

    private Boolean isShowingCastPlayer() {
        // The visibility set by showCastPlayer and showExoPlayer is the single record of which
        // player is active.
        return castPlayerView.getVisibility() == View.VISIBLE;
    }

    /**
     * The course's own instance of a lesson (so its annotations are the ones the course holds), or
     * null when the lesson is not in this course.
     */
    private Lesson courseLesson(Lesson lesson) {
        if (lesson == null || course == null) return null;
        return course.lesson(lesson.getHash());
    }

    private void showCastPlayer() {
        castPlayerView.setVisibility(View.VISIBLE);
        exoPlayerView.setVisibility(View.GONE);
    }

    private void showExoPlayer() {
        castPlayerView.setVisibility(View.GONE);
        exoPlayerView.setVisibility(View.VISIBLE);
    }

    private void switchToCastPlayer() {
        // The guard makes a repeated start or resume event harmless.
        if (isShowingCastPlayer()) return;

        // The local lesson and position (ms) are read before the local player stops.
        Lesson lesson = courseLesson(exoPlayerView.getCurrentLesson());
        long currentPosition = exoPlayerView.getCurrentPosition();
        // Stopping before the swap keeps the local player from running alongside the remote one.
        exoPlayerView.stop();

        showCastPlayer();

        // When nothing was playing or the lesson is not in the course, the cast view is shown
        // idle.
        if (lesson != null) {
            castPlayerView.play(lesson, currentPosition);
        }
    }

    private void switchToExoPlayer() {
        // Mirrors switchToCastPlayer: read the lesson and position, stop, swap views, then resume
        // locally from that position.
        if (!isShowingCastPlayer()) return;

        Lesson lesson = courseLesson(castPlayerView.getCurrentLesson());
        long currentPosition = castPlayerView.getLastReportedPosition();
        castPlayerView.stop();

        showExoPlayer();

        if (lesson != null) {
            exoPlayerView.play(lesson, currentPosition);
        }
    }

    /**
     * The last annotation of the current lesson at or before the given second, or null.
     */
    private void updateCurrentAnnotation(Long seconds) {
        // Uses the local player's lesson, since timeline ticks are taken only from it.
        Lesson lesson = courseLesson(exoPlayerView.getCurrentLesson());
        if (lesson == null || seconds == null) return;

        Lesson.LessonAnnotation annotation = null;
        // Stops at the first annotation past the time, so the list must be in ascending position.
        // Example: positions 0, 120 and 300 with seconds 200 give the one at 120; a time before
        // the first gives null.
        for (Lesson.LessonAnnotation candidate : lesson.getAnnotations()) {
            if (candidate.getPosition() > seconds) break;
            annotation = candidate;
        }

        // The delegate hears only when the active annotation changes, including a change to null.
        if (annotation == currentAnnotation) return;
        currentAnnotation = annotation;
        notifySelectionDelegate(Messages.lessonAnnotationChanged.name(), annotation);
    }

    public Lesson getCurrentLesson() {
        // Follows visibility, so during a switch it reports whichever view is already shown.
        return isShowingCastPlayer() ? castPlayerView.getCurrentLesson() : exoPlayerView.getCurrentLesson();
    }

    /**
     * In milliseconds.
     */
    public Long getCurrentPosition() {
        // Both players report milliseconds here, unlike the seconds carried by timeline ticks.
        return isShowingCastPlayer() ? castPlayerView.getLastReportedPosition() : exoPlayerView.getCurrentPosition();
    }

    public SelectionDelegate getSelectionDelegate() {
        // Requires setSelectionDelegate to have run; before that the reference field is null.
        return this.selectionDelegateRef.get();
    }

    public Boolean isLoading() {
        return isShowingCastPlayer() ? castPlayerView.isLoading() : exoPlayerView.isLoading();
    }

    protected void notifySelectionDelegate(String key, Object object) {
        // Falls back to logging when no delegate was set or it has been collected.
        SelectionDelegate delegate = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();

        if (delegate != null) {
            delegate.selected(key, object);
        } else {
            Log.i(TAG, key + ":" + object);
        }
    }

    protected void notifySelectionDelegate(String key, String subkey, Object object) {
        // Same fallback as the two-argument form, with the subkey kept in the log line.
        SelectionDelegate delegate = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();

        if (delegate != null) {
            delegate.selected(key, subkey, object);
        } else {
            Log.i(TAG, key + ":" + subkey + ":" + object);
        }
    }

    public void onDestroy() {
        // Removing the listener keeps the shared CastContext from holding this view.
        if (castSessionListener != null) {
            CastContext.getSharedInstance(getContext()).getSessionManager().removeSessionManagerListener(castSessionListener);
        }
        // Both players are torn down whichever is shown.
        this.exoPlayerView.onDestroy();
        this.castPlayerView.onDestroy();
    }

    public void onStart() {
        this.exoPlayerView.onStart();
        this.castPlayerView.onStart();
    }

    public void onStop() {
        this.exoPlayerView.onStop();
        this.castPlayerView.onStop();
    }

    public void pause() {
        if (isShowingCastPlayer()) {
            castPlayerView.pause();
        } else {
            exoPlayerView.pause();
        }
    }

    /**
     * Plays on whichever player the current cast state selects. startPositionMs is in
     * milliseconds.
     */
    public void play(Lesson lesson, long startPositionMs) {
        // Chooses by live cast state rather than by which view is visible.
        if (isConnectedToCast()) {
            this.castPlayerView.play(lesson, startPositionMs);
        } else {
            this.exoPlayerView.play(lesson, startPositionMs);
        }
    }

    /**
     * Only the player the cast state selects may start on its own. Note the two players take the
     * arguments in different orders.
     */
    public void prepare(CourseSession courseSession, Course course) {
        // Stored first so courseLesson() can resolve lessons on later switches and annotation
        // ticks.
        this.course = course;

        Boolean isCasting = isConnectedToCast();
        // Example: while casting, the local player gets false and the cast player true.
        this.exoPlayerView.prepare(courseSession, course, !isCasting);
        this.castPlayerView.prepare(course, courseSession, isCasting);
    }

    @Override
    public void selected(String key, Object object) {
        // The local player's position ticks (seconds) become annotation changes and go no
        // further.
        if (key.equals(CoursePlayerExoView.Messages.timelineChanged.name())) {
            // The local player sends a Long of seconds under this key; it may be null, which
            // updateCurrentAnnotation ignores.
            updateCurrentAnnotation((Long) object);
            return;
        }
        // Every other message, from either player, goes to the outer delegate unchanged.
        notifySelectionDelegate(key, object);
    }

    @Override
    public void selected(String key, String subkey, Object object) {
        // Three-part messages are never filtered.
        notifySelectionDelegate(key, subkey, object);
    }

    public void setCourseSession(CourseSession courseSession) {
        this.exoPlayerView.setCourseSession(courseSession);
        this.castPlayerView.setCourseSession(courseSession);
    }

    public void setFullscreen(Boolean fullscreen) {
        this.exoPlayerView.setFullscreen(fullscreen);
        this.castPlayerView.setFullscreen(fullscreen);
    }

    public void setSelectionDelegate(SelectionDelegate delegate) {
        // A null delegate is wrapped too, which leaves messages to be logged.
        this.selectionDelegateRef = new WeakReference<SelectionDelegate>(delegate);
    }

    protected void setupUI(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this frame
        // before binding.
        View view = LayoutInflater.from(context).inflate(R.layout.view_course_player, this, true);

        ButterKnife.bind(this, view);

        // Both players report to this view, which filters and forwards.
        this.exoPlayerView.setSelectionDelegate(this);
        this.castPlayerView.setSelectionDelegate(this);

        // Without Play services no listener is added, so the view does not switch when sessions
        // change.
        if (BaseService.isGooglePlayServicesAvailable(getContext())) {
            this.castSessionListener = new CastSessionListener();
            CastContext.getSharedInstance(getContext()).getSessionManager().addSessionManagerListener(castSessionListener);
        }

        // The starting view matches a session that is already running, such as when the screen is
        // recreated while casting.
        if (isConnectedToCast()) {
            this.showCastPlayer();
        } else {
            this.showExoPlayer();
        }
    }

    /**
     * Both players store the rate; each applies it to its own playback.
     */
    public void updatePlaybackRate(Float speed) {
        // Sent to both so a later switch keeps the chosen speed.
        this.exoPlayerView.updatePlaybackRate(speed);
        this.castPlayerView.updatePlaybackRate(speed);
    }

    /**
     * Only the shown player reloads; the other reads the stored resolution when it next loads.
     */
    public void updateVideoResolution(Integer resolution) {
        if (isShowingCastPlayer()) {
            // Only the shown player reloads at the new resolution.
            castPlayerView.updateVideoResolution(resolution);
        } else {
            exoPlayerView.updateVideoResolution(resolution);
        }
    }

    /**
     * A started or resumed session takes over from the local player; an ended one, or one that
     * failed to resume, hands back to it.
     */
    private class CastSessionListener implements SessionManagerListener {
        /**
         * Starting, failed start, ending, resuming and suspension change nothing; players switch
         * only on the outcomes handled below.
         */
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // A new session takes over playback from the local player.
            switchToCastPlayer();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            // An ended session hands playback back to the local player.
            switchToExoPlayer();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            // A resumed session takes over just like a new one.
            switchToCastPlayer();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            // A failed resume returns playback to the local player.
            switchToExoPlayer();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }
}
