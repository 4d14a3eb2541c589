/*
 * Shows course videos that a background CourseVideo service plays, and picks which of five panes
 * to show: start, error, locked, loading or player canvas. Building the view inflates the layout,
 * starts the service and binds to it. When the service connects, the view takes the service's
 * player, listens to it, wires it into the canvas and tries autoPlay. prepare supplies the course
 * and session that autoPlay needs. Player state changes then drive updateMainUi and a
 * once-a-second position report. Events from the canvas and the service go to a weakly held
 * SelectionDelegate, or are logged when none is set.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.CourseVideo;
import in.mjg.frontendmasters.services.Downloader;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Three roles meet here. As SelectionDelegate it relays events from the canvas and the service
 * binder. As ExoPlayerViewDelegate it turns canvas controls into service commands. As
 * Player.EventListener it follows the service's player.
 */
public class CoursePlayerExoView extends FrameLayout implements SelectionDelegate, CoursePlayerExoCanvasView.ExoPlayerViewDelegate, Player.EventListener {
  /**
   * Action strings sent to the delegate through name(). didSwitchToLesson carries a lesson hash,
   * and timelineChanged carries the position in whole seconds.
   */
  public enum Messages {
    didSwitchToLesson,
    timelineChanged,
  }

  /**
   * Chooses what the locked pane shows. PREMIUM_CONTENT shows the subscribe buttons and enables
   * the real one. Any other reason shows the envelope message and disables the real button.
   */
  public enum LockedUiReason {
    EMAIL_CONFIRMATION,
    PREMIUM_CONTENT,
  }

  private static final String TAG = "LocalPlayerView";

  /**
   * Bound by ButterKnife in setupUI. After any show* call, exactly one of the five wrapper views
   * is VISIBLE.
   */
  @BindView(R.id.errorIconImageView) public ImageView errorIconImageView;
  @BindView(R.id.errorMessageLabelView) public TextView errorMessageLabelView;
  @BindView(R.id.errorWrapperView) public ViewGroup errorWrapperView;
  @BindView(R.id.lockedButtonRealView) public Button lockedButtonRealView;
  @BindView(R.id.lockedButtonShamView) public Button lockedButtonShamView;
  @BindView(R.id.lockedIconLabelView) public TextView lockedIconLabelView;
  @BindView(R.id.lockedLessonImageView) public ImageView lockedLessonImageView;
  @BindView(R.id.lockedMessageLabelView) public TextView lockedMessageLabelView;
  @BindView(R.id.lockedWrapperView) public ViewGroup lockedWrapperView;
  @BindView(R.id.startCourseImageView) public ImageView startCourseImageView;
  @BindView(R.id.startCourseWrapperView) public ViewGroup startCourseWrapperView;

  @BindView(R.id.canvasView) protected CoursePlayerExoCanvasView canvasView;
  @BindView(R.id.canvasWrapperView) protected ViewGroup canvasWrapperView;
  @BindView(R.id.loadingWrapperView) protected ViewGroup loadingWrapperView;
  /**
   * Held weakly so this view does not keep the delegate alive. It stays null until
   * setSelectionDelegate is called, and until then events are only logged.
   */
  protected WeakReference<SelectionDelegate> selectionDelegateRef;

  /**
   * Created on the thread that builds the view, and used only for the timeline report loop.
   * reportTimelineUpdates clears everything queued on it, so it must not carry other work.
   */
  private Handler handler = new Handler();

  /**
   * Set by prepare and cleared by the connection's reset. When the service already holds a
   * different course object, onServiceConnected replaces it with that one.
   */
  private Course course;
  private CourseSession courseSession;
  /**
   * Gate for autoPlay. play sets it to true, stop sets it to false, and prepare sets it from its
   * argument.
   */
  private boolean isActive;
  /**
   * Created only when Google Play services are available.
   */
  private CastSessionListener castSessionListener;
  private CourseServiceConnection connection;
  /**
   * The service's player. It is assigned in onServiceConnected and set to null again in
   * onServiceDisconnected.
   */
  private ExoPlayer exoPlayer;

  /**
   * Every constructor goes through setupUI, which inflates the layout and starts binding to the
   * service.
   */
  public CoursePlayerExoView(Context context) {
    super(context);
    setupUI(context);
  }

  public CoursePlayerExoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupUI(context);
  }

  public CoursePlayerExoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupUI(context);
  }

  /**
   * Registers with the shared cast session manager. prepare calls this, and onDestroy removes the
   * listener again.
   */
  private void addObservers() {
    CastContext castContext = CastContext.getSharedInstance(getContext());
    SessionManager sessionManager = castContext.getSessionManager();
    sessionManager.addSessionManagerListener(castSessionListener);
  }

  /**
   * Starts playback only when every guard passes: the view is active, it has a course and a
   * session, and a bind has been requested. The autoplay setting defaults to true, and force
   * overrides it. If the service already plays the same course, nothing restarts. Otherwise it
   * resumes the last lesson, or starts the first lesson at zero.
   */
  private void autoPlay(Boolean force) {
    if (!isActive) return;
    if (course == null) return;
    if (courseSession == null) return;
    if (!connection.isConnected) return;
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    boolean shouldAutoplay =
      sharedPref.getBoolean(getContext().getString(R.string.settings_ui_course_should_autoplay), true) || force;
    if (!shouldAutoplay) return;
    Course currentCourse = connection.getCourse();
    String currentCourseHash = currentCourse == null ? null : currentCourse.getHash();
    // A null service hash never equals the view's hash, so an idle service always falls through to
    // choosing a starting lesson.
    if (course.getHash().equals(currentCourseHash)) {
      Lesson currentLesson = connection.getCurrentLesson();
      // The service keeps its current lesson and position. The view only refreshes its panes and
      // tells the delegate which lesson is playing.
      this.updateMainUi();
      this.notifySelectionDelegate(CoursePlayerExoView.Messages.didSwitchToLesson.name(), currentLesson.getHash());
      return;
    }
    String lastLessonHash = courseSession.getLastLessonHash();
    List<Chapter> chapters = course.getChapters();
    // The course's final lesson is the last lesson of the last chapter.
    List<Lesson> lessons = chapters.get(chapters.size() - 1).getLessons();
    String finalLessonHash = lessons.get(lessons.size() - 1).getHash();
    LessonSession lessonSession = courseSession.getLessonSessions().get(lastLessonHash);
    // A last lesson with no session gets -1.0, which is below 1.0. So even the final lesson
    // resumes when it has no recorded progress.
    Double lastPercent = lessonSession == null ? -1.0 : lessonSession.getLastPercent().doubleValue();
    // Resume unless there is no last lesson, or the last lesson is the final one and is finished.
    // For example, if the final lesson sits at 1.0, playback starts at the course's first lesson.
    // A middle lesson at 1.0 still resumes.
    boolean shouldResumeFromLast = StringUtils.isNotEmpty(lastLessonHash) && (
      !finalLessonHash.equals(lastLessonHash) || lastPercent < 1.0
    );
    Lesson firstLesson;
    long startPositionMs;
    if (shouldResumeFromLast) {
      // Finds the lesson object by hash through its chapter index and its index inside that
      // chapter.
      int chapterIndex = course.getChapterIndex(lastLessonHash);
      int lessonIndex = course.getLessonIndex(lastLessonHash);
      firstLesson = course.getChapters().get(chapterIndex).getLessons().get(lessonIndex);
      // A lesson without recorded progress (-1.0) starts from its beginning
      double percent = Math.max(0.0, lastPercent.doubleValue());
      double startPositionSec = firstLesson.getDurationSeconds() * percent;
      // The start is cut to whole seconds before it becomes milliseconds. For example, a 600 s
      // lesson at 0.2505 gives 150.3 s, then 150 s, then 150000 ms.
      startPositionMs = (long)Math.floor(startPositionSec) * 1000;
    } else {
      // Fresh start: the first lesson of the first chapter, from 0 ms.
      firstLesson = course.getChapters().get(0).getLessons().get(0);
      startPositionMs = 0;
    }
    this.play(firstLesson, startPositionMs);
  }

  /**
   * True only when an active network exists and reports itself as connected.
   */
  private boolean hasNetworkConnection() {
    ConnectivityManager cm =
      (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * Only source errors count. It walks the cause chain of the source exception until it finds a
   * BehindLiveWindowException or runs out of causes.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  /**
   * Called from setupUI and onStart. The connection skips binding when a bind is already in place.
   */
  private void rebindPlayer() {
    connection.bind(getContext());
  }

  /**
   * Called from onStop. It unbinds but leaves the service running.
   */
  private void releasePlayer() {
    connection.unbind(getContext());
  }

  private void removeObservers() {
    CastContext castContext = CastContext.getSharedInstance(getContext());
    SessionManager sessionManager = castContext.getSessionManager();
    sessionManager.removeSessionManagerListener(castSessionListener);
  }

  /**
   * Reports once a second while the player is connected, set to play and READY. The position goes
   * out in whole seconds, so 12345 ms is sent as 12. Clearing the handler first keeps only one
   * pending report. When a condition fails, the loop stops by itself, and onPlayerStateChanged
   * starts it again.
   */
  private void reportTimelineUpdates() {
    if (connection.isConnected && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY) {
      long currentMs = exoPlayer.getCurrentPosition();
      this.notifySelectionDelegate(CoursePlayerExoView.Messages.timelineChanged.name(), currentMs / 1000);
      this.handler.removeCallbacksAndMessages(null);
      this.handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          CoursePlayerExoView.this.reportTimelineUpdates();
        }
      }, 1000L);
    }
  }

  /**
   * Forces autoPlay past the autoplay setting. The other autoPlay guards still apply.
   */
  private void startCourse() {
    this.autoPlay(true);
  }

  /**
   * Tells the canvas whether the current media source is composite, and whether the current lesson
   * is the first or the last lesson of the course. These checks use ==, so they hold only when the
   * service's lesson is the same object as the one in this view's course.
   */
  private void updateCanvasUi() {
    canvasView.updateMainUi(
      connection.getCurrentMediaSource() instanceof CompositeMediaSource,
      (connection.getCurrentLesson() == course.getChapters().get(0).getLessons().get(0)),
      (connection.getCurrentLesson() == course.getChapters().get(course.getChapters().size() - 1).getLessons().get(course.getChapters().get(course.getChapters().size() - 1).getLessons().size() - 1))
    );
  }

  /**
   * Picks a pane in priority order: pending email confirmation, then premium content without an
   * active subscription or trial, then offline with no completed download, then buffering, then
   * ready. In any other player state, such as idle or ended, the current pane stays as it is. The
   * canvas buttons are refreshed whenever a lesson exists.
   */
  private void updateMainUi() {
    Lesson lesson = connection.getCurrentLesson();
    if (lesson == null) return;
    User user = User.getCurrent(getContext());
    Subscription subscription = user.getSubscription();
    Download download = Downloader.getInstance().get(course.getHash(), lesson.getHash());
    Boolean isDownloaded = download != null && download.getStatus() == Status.COMPLETED;
    Boolean hasPendingEmailConfirmation = user.hasPendingEmailConfirmation();
    Boolean isSubscribed = subscription != null && subscription.isActive();
    // With no bind, the state counts as idle, so neither the loading pane nor the player pane is
    // picked.
    int playbackState = connection.isConnected ? exoPlayer.getPlaybackState() : Player.STATE_IDLE;

    if (hasPendingEmailConfirmation) {
      showLockedUi(lesson, LockedUiReason.EMAIL_CONFIRMATION);
    } else if (lesson.getPremium() && !isSubscribed && !course.isCurrentlyOnTrial()) {
      showLockedUi(lesson, LockedUiReason.PREMIUM_CONTENT);
    } else if (!hasNetworkConnection() && !isDownloaded) {
      showErrorUi("This lesson is not available offline. Please connect to the internet and try again.", R.drawable.cloud_off_white);
    } else if (playbackState == Player.STATE_BUFFERING) {
      showLoadingUi();
    } else if (playbackState == Player.STATE_READY) {
      showPlayerUi();
    }
    this.updateCanvasUi();
  }

  /**
   * Returns null while no service binder is held.
   */
  public Lesson getCurrentLesson() {
    return connection.getCurrentLesson();
  }

  public Long getCurrentPosition() {
    // isConnected turns true before the service's player arrives
    return connection.isConnected && exoPlayer != null ? exoPlayer.getCurrentPosition() : 0L;
  }

  /**
   * Returns null once the delegate has been garbage collected.
   */
  public SelectionDelegate getSelectionDelegate() { return this.selectionDelegateRef.get(); }

  /**
   * The error pane's button retries the current lesson in the service.
   */
  @OnClick(R.id.errorButtonView)
  public void handleErrorButtonTap(Button button) {
    retryLesson();
  }

  @OnClick(R.id.lockedButtonRealView)
  public void handleLockedButtonRealTap(Button button) {
    // Sends the triple tapped, button, subscribe to the delegate.
    this.notifySelectionDelegate("tapped", "button", "subscribe");
  }

  @OnClick(R.id.startCourseButtonView)
  public void handleStartButtonTap(Button button) { this.startCourse(); }

  /**
   * True for every state except READY, idle and ended included. The player must be present.
   */
  public Boolean isLoading() { return this.exoPlayer.getPlaybackState() != Player.STATE_READY; }

  /**
   * Forwards to the delegate when one is set and still reachable. Otherwise it writes the action
   * and value to the log.
   */
  protected void notifySelectionDelegate(String action, Object value) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, action + ":" + value);
      return;
    }
    SelectionDelegate sd = this.selectionDelegateRef.get();
    if (sd == null) {
      Log.i(TAG, action + ":" + value);
    } else {
      sd.selected(action, value);
    }
  }

  /**
   * Same rule as the two-argument form, with an id between the action and the value.
   */
  protected void notifySelectionDelegate(String action, String id, Object value) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, action + ":" + id + ":" + value);
      return;
    }
    SelectionDelegate sd = this.selectionDelegateRef.get();
    if (sd == null) {
      Log.i(TAG, action + ":" + id + ":" + value);
    } else {
      sd.selected(action, id, value);
    }
  }

  /**
   * Unregisters from cast first, then resets the connection, which also stops the service.
   */
  public void onDestroy() {
    removeObservers();
    reset();
  }

  /**
   * The listener overrides that only call super keep the interface's default behaviour.
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    Player.EventListener.super.onIsPlayingChanged(isPlaying);
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    Player.EventListener.super.onLoadingChanged(isLoading);
  }

  /**
   * Ignored unless a binder is held and the view has a course.
   */
  @Override
  public void onNextVideoRequested() {
    connection.playNext();
  }

  /**
   * The canvas's play/pause toggle goes to the service rather than straight to the player.
   */
  @Override
  public void onPlayWhenReadyChange(boolean playWhenReady) {
    if (playWhenReady) {
      connection.resume();
    } else {
      connection.pause();
    }
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
  }

  /**
   * With no current lesson, it logs the connection state and shows nothing. Otherwise it sends the
   * lesson's mobile playlist URL and the error to Crashlytics. It shows the retry pane only when
   * the error pane is not already visible, so an earlier message, such as the offline one, is
   * kept.
   */
  @Override
  public void onPlayerError(ExoPlaybackException error) {
    Log.e(TAG, "onPlayerError: " + error.toString());
    Lesson currentLesson = this.connection.getCurrentLesson();
    if (currentLesson == null) {
      Log.i(TAG, connection + "");
      Log.i(TAG, connection.getCourse() + "");
      Log.i(TAG, connection.getCurrentMediaSource() + "");
      return;
    }
    String preferredPlaylistUrl = currentLesson.preferredPlaylistUrl(Lesson.DeviceType.mobile);
    FirebaseCrashlytics.getInstance().log("onPlayerError: " + preferredPlaylistUrl);
    FirebaseCrashlytics.getInstance().log("onPlayerError: " + error.toString());
    FirebaseCrashlytics.getInstance().recordException(error);
    if (this.errorWrapperView.getVisibility() != VISIBLE) {
      this.showErrorUi("An unexpected video playback error occurred. Tap here to retry.", R.drawable.wifi_off_white);
    }
  }

  /**
   * Every player state change refreshes the pane and restarts the timeline loop when playing.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    this.updateMainUi();
    this.reportTimelineUpdates();
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    Player.EventListener.super.onPositionDiscontinuity(reason);
  }

  /**
   * Ignored unless a binder is held and the view has a course.
   */
  @Override
  public void onPreviousVideoRequested() {
    connection.playPrevious();
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
    Player.EventListener.super.onRepeatModeChanged(repeatMode);
  }

  /**
   * Passed on only while a binder is held.
   */
  @Override
  public void onScrubStart(long position) {
    connection.onScrubStart();
  }

  @Override
  public void onSeekProcessed() {
    Player.EventListener.super.onSeekProcessed();
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
  }

  /**
   * Moves 10 s back from the player's position. No clamping happens here, so a position under 10 s
   * gives a negative target to the service's seek.
   */
  @Override
  public void onSkipBackPressed() {
    long position = exoPlayer.getCurrentPosition();
    connection.seek(position - 10000L);
  }

  /**
   * Moves 10 s forward. The target is not checked against the lesson duration here.
   */
  @Override
  public void onSkipForwardPressed() {
    long position = exoPlayer.getCurrentPosition();
    connection.seek(position + 10000L);
  }

  /**
   * Pairs with onStop: the host's start and stop decide when the view holds the service binding.
   */
  public void onStart() {
    this.rebindPlayer();
  }

  public void onStop() {
    this.releasePlayer();
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
  }

  /**
   * Does nothing while no binder is held.
   */
  public void pause() {
    connection.pause();
  }

  /**
   * Marks the view active before asking the service, so later autoPlay calls are not blocked. The
   * service call is skipped while unbound or without a course.
   */
  public void play(Lesson lesson, long startPositionMs) {
    this.isActive = true;
    connection.play(course, courseSession, lesson, startPositionMs);
    this.updateMainUi();
  }

  /**
   * Must run with a non-null course before autoPlay can act, since showStartUi reads the course
   * thumbnail. The steps run in order: cast observer, start pane, then autoPlay without force. If
   * the service is not bound yet, onServiceConnected tries autoPlay again.
   */
  public void prepare(CourseSession courseSession, Course course, Boolean isActive) {
    this.courseSession = courseSession;
    this.course = course;
    this.isActive = isActive;
    this.addObservers();
    this.showStartUi();
    this.autoPlay(false);
  }

  /**
   * Resets the service's player, unbinds, stops the service and clears the course.
   */
  public void reset() {
    connection.reset(getContext());
  }

  public void retryLesson() {
    connection.retryLesson();
  }

  /**
   * Events from the canvas and the service binder pass straight through to this view's delegate.
   */
  @Override
  public void selected(String action, Object value) {
    this.notifySelectionDelegate(action, value);
  }

  @Override
  public void selected(String action, String id, Object value) {
    this.notifySelectionDelegate(action, id, value);
  }

  /**
   * Accepts only an update to the session passed to prepare, matched by hash. Before prepare, or
   * for another hash, the update is dropped.
   */
  public void setCourseSession(CourseSession courseSession) {
    if (this.courseSession == null) return;
    if (!courseSession.getHash().equals(this.courseSession.getHash())) return;
    this.courseSession = courseSession;
    connection.setCourseSession(courseSession);
  }

  /**
   * Full-screen layout is handled entirely by the canvas.
   */
  public void setFullscreen(Boolean isFullscreen) {
    this.canvasView.setFullscreen(isFullscreen);
  }

  public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
    this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
  }

  /**
   * Views are bound before the connection is built and bound, because onServiceConnected writes to
   * canvasView. Building the connection starts the service, and the bind at the end then connects
   * to it.
   */
  protected void setupUI(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.view_local_player, this, true);
    ButterKnife.bind(this, view);
    this.connection = new CourseServiceConnection(getContext());
    if (BaseService.isGooglePlayServicesAvailable(getContext())) {
      this.castSessionListener = new CastSessionListener();
    }
    this.canvasView.setSelectionDelegate(this);
    this.rebindPlayer();
  }

  /**
   * The error pane and its retry button. The message and icon come from the caller.
   */
  protected void showErrorUi(String errorMessage, int iconResource) {
    this.startCourseWrapperView.setVisibility(GONE);
    this.errorWrapperView.setVisibility(VISIBLE);
    this.lockedWrapperView.setVisibility(GONE);
    this.canvasWrapperView.setVisibility(GONE);
    this.loadingWrapperView.setVisibility(GONE);
    this.errorMessageLabelView.setText(errorMessage);
    this.errorIconImageView.setImageResource(iconResource);
  }

  /**
   * Shown while the player is buffering.
   */
  protected void showLoadingUi() {
    this.startCourseWrapperView.setVisibility(GONE);
    this.errorWrapperView.setVisibility(GONE);
    this.lockedWrapperView.setVisibility(GONE);
    this.canvasWrapperView.setVisibility(GONE);
    this.loadingWrapperView.setVisibility(VISIBLE);
  }

  /**
   * With no lesson, the image is cleared with resource 0. Otherwise Picasso loads the lesson
   * thumbnail into it.
   */
  protected void showLockedUi(Lesson lesson, LockedUiReason reason) {
    this.startCourseWrapperView.setVisibility(GONE);
    this.errorWrapperView.setVisibility(GONE);
    this.lockedWrapperView.setVisibility(VISIBLE);
    this.canvasWrapperView.setVisibility(GONE);
    this.loadingWrapperView.setVisibility(GONE);

    if (lesson == null) {
      lockedLessonImageView.setImageResource(0);
    } else {
      Picasso.with(getContext()).load(lesson.getThumbnail()).into(lockedLessonImageView);
    }
    if (reason == LockedUiReason.PREMIUM_CONTENT) {
      this.lockedIconLabelView.setText(R.string.icon_lock);
      this.lockedMessageLabelView.setText(R.string.label_please_subscribe);
      this.lockedButtonShamView.setVisibility(VISIBLE);
      this.lockedButtonRealView.setEnabled(true);
    } else {
      this.lockedIconLabelView.setText(R.string.icon_envelope);
      this.lockedMessageLabelView.setText(R.string.label_action_required);
      this.lockedButtonShamView.setVisibility(GONE);
      this.lockedButtonRealView.setEnabled(false);
    }
  }

  protected void showPlayerUi() {
    this.startCourseWrapperView.setVisibility(GONE);
    this.errorWrapperView.setVisibility(GONE);
    this.lockedWrapperView.setVisibility(GONE);
    this.canvasWrapperView.setVisibility(VISIBLE);
    this.loadingWrapperView.setVisibility(GONE);
  }

  /**
   * Returns early on an empty course thumbnail, which leaves whatever the image view already
   * shows.
   */
  protected void showStartUi() {
    this.startCourseWrapperView.setVisibility(VISIBLE);
    this.errorWrapperView.setVisibility(GONE);
    this.lockedWrapperView.setVisibility(GONE);
    this.canvasWrapperView.setVisibility(GONE);
    this.loadingWrapperView.setVisibility(GONE);
    String thumbnail = this.course.getThumbnail();
    if (StringUtils.isEmpty(thumbnail)) return;
    Picasso.with(getContext()).load(thumbnail).placeholder(R.drawable.course_image_placeholder).into(this.startCourseImageView);
  }

  /**
   * Clearing isActive stops later autoPlay calls from starting playback, until play runs again.
   */
  public void stop() {
    this.isActive = false;
    this.pause();
  }

  /**
   * Forwarded to the service; ignored while unbound.
   */
  public void updatePlaybackRate(Float speed) {
    connection.setSpeed(speed);
  }

  /**
   * Does nothing before the views are bound. Otherwise it stores the preferred resolution through
   * Lesson's static setter, then asks the service to retry the current lesson.
   */
  public void updateVideoResolution(Integer resolution) {
    if (canvasView == null) return;
    Lesson.preferredVideoResolution(resolution);
    connection.retryLesson();
  }

  /**
   * Every callback body is empty. Registering this listener has no effect on the view's state.
   */
  private class CastSessionListener implements SessionManagerListener {
    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }

    @Override
    public void onSessionEnded(Session session, int error) {
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }
  }

  /**
   * Starts the CourseVideo service when it is built, so the service can outlive any single
   * binding. The binder is held only between onServiceConnected and unbind, disconnect or reset.
   * Every command returns silently when there is no binder.
   */
  private class CourseServiceConnection implements ServiceConnection {
    private CourseVideo.LocalBinder binder;
    /**
     * Becomes true as soon as a bind is requested, before onServiceConnected supplies the binder.
     * So true does not mean the binder or the player is present yet.
     */
    private Boolean isConnected = false;

    public CourseServiceConnection(Context context) {
      Intent startIntent = new Intent(getContext(), CourseVideo.class);
      context.startService(startIntent);
    }

    private void pause() {
      if (this.binder == null) return;
      this.binder.pause();
    }

    /**
     * Resets the service's player state and drops the binder. With a context, it also unbinds and
     * stops the service. The outer course is cleared in every case.
     */
    private void reset(Context context) {
      if (this.binder != null) {
        this.binder.reset();
        this.binder = null;
      }
      if (context != null) {
        this.unbind(context);
        context.stopService(new Intent(getContext(), CourseVideo.class));
      }
      course = null;
    }

    private void resume() {
      if (this.binder == null) return;
      this.binder.resume();
    }

    /**
     * Binding uses flags 0, so it does not create the service. It relies on the startService call
     * in the constructor. The isConnected check prevents a second bind.
     */
    public void bind(Context context) {
      if (context == null) return;
      if (!isConnected) {
        Intent bindIntent = new Intent(getContext(), CourseVideo.class);
        context.bindService(bindIntent, connection, 0);
        this.isConnected = true;
      }
    }

    /**
     * Position in whole seconds, or 0 while unbound.
     */
    public Long currentPosition() {
      return (this.binder == null) ? 0 : this.binder.getPlayer().getCurrentPosition() / 1000;
    }

    /**
     * Each of these getters returns null while no binder is held.
     */
    public Course getCourse() { return (this.binder == null) ? null : this.binder.getCourse(); }

    public Lesson getCurrentLesson() { return (this.binder == null) ? null : this.binder.getCurrentLesson(); }

    public MediaSource getCurrentMediaSource() { return (this.binder == null) ? null : this.binder.getCurrentMediaSource(); }

    public void onScrubStart() {
      if (this.binder == null) return;
      this.binder.onScrubStart();
    }

    /**
     * Adopts the service's course when it holds a different object. If the service is already
     * playing, autoPlay then sees matching hashes and only refreshes the view. The player is then
     * handed to the canvas together with the track selector and this view as the canvas's
     * delegate.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      isConnected = true;
      this.binder = (CourseVideo.LocalBinder)service;
      this.binder.setSelectionDelegate(CoursePlayerExoView.this);
      Course serviceCourse = this.binder.getCourse();
      if (serviceCourse != null && serviceCourse != course) CoursePlayerExoView.this.course = serviceCourse;

      exoPlayer = this.binder.getPlayer();
      exoPlayer.addListener(CoursePlayerExoView.this);

      canvasView.setPlayer(this.binder.getPlayer());
      canvasView.requestFocus();

      canvasView.setPlayer(exoPlayer);
      canvasView.setTrackSelector(this.binder.getTrackSelector());
      canvasView.setDelegate(CoursePlayerExoView.this);

      // The binder has only just arrived, so playback prepared earlier can now start.
      CoursePlayerExoView.this.autoPlay(false);
    }

    /**
     * Detaches the canvas, the player listener and the binder delegate. The reset at the end also
     * stops the service and clears the course, so autoPlay does nothing until prepare runs again.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
      canvasView.setPlayer(null);
      canvasView.setTrackSelector(null);
      canvasView.setDelegate(null);
      exoPlayer.removeListener(CoursePlayerExoView.this);
      this.binder.setSelectionDelegate(null);
      exoPlayer = null;
      this.isConnected = false;
      this.binder = null;
      this.reset(getContext());
    }

    /**
     * The course here is the argument, so a null course skips the call even when a binder is held.
     */
    public void play(Course course, CourseSession session, Lesson lesson, Long startTimeMs) {
      if (this.binder == null || course == null) return;
      this.binder.play(course, session, lesson, startTimeMs);
    }

    /**
     * Checks the view's own course, not the service's.
     */
    public void playNext() {
      if (this.binder == null || CoursePlayerExoView.this.course == null) return;
      this.binder.playNext();
    }

    public void playPrevious() {
      if (this.binder == null || CoursePlayerExoView.this.course == null) return;
      this.binder.playPrevious();
    }

    public void retryLesson() {
      if (this.binder == null) return;
      this.binder.retryLesson();
    }

    public void seek(Long millis) {
      if (this.binder == null) return;
      this.binder.seek(millis);
    }

    public void setCourseSession(CourseSession session) {
      if (this.binder == null) return;
      this.binder.setCourseSession(session);
    }

    public void setSpeed(Float speed) {
      if (this.binder == null) return;
      this.binder.setSpeed(speed);
    }

    /**
     * Only acts when a bind was requested. The canvas also loses the player, so it shows no video
     * until the next connection.
     */
    public void unbind(Context context) {
      if (context == null) return;
      if (isConnected) {
        context.unbindService(connection);
        // The service plays on: it and its player let go of this view until the next bind
        if (this.binder != null) this.binder.setSelectionDelegate(null);
        if (exoPlayer != null) exoPlayer.removeListener(CoursePlayerExoView.this);
        this.isConnected = false;
        this.binder = null;
        canvasView.setPlayer(null);
      }
    }
  }
}
