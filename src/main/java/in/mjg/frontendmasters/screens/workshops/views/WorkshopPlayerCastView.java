/*
 * Shows controls for a workshop video playing on a Cast receiver. play stores the workshop,
 * registers the observers and, unless the receiver already holds the same video URL, loads it
 * through the session's RemoteMediaClient. After that, three things keep the play/pause buttons,
 * the loading spinner and the time bar in step with the receiver: media-status callbacks, session
 * events and a 100 ms timer. User actions and state changes are passed to a weakly held
 * SelectionDelegate, or logged when there is none. onDestroy must be called to stop the timer and
 * detach the listeners.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.CastRouteButton;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.services.BaseService;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimerTask;

public class WorkshopPlayerCastView extends FrameLayout implements SelectionDelegate {

  private static final String TAG = "WorkshopPlayerCastView";

  /**
   * Set only between scrub start and scrub stop. While set, timer-driven progress updates and
   * seeks are skipped, so the thumb follows the finger.
   */
  private Boolean isScrubbing = false;
  /**
   * Last receiver position, in seconds. currentPosition falls back to it when no remote client is
   * available.
   */
  private Long lastPosition;
  /**
   * Requested start position, in seconds. currentPosition reports it in preference to the receiver
   * until the first status update clears it.
   */
  private Long initialPosition;
  /**
   * The three listeners are created only when Play services are available.
   */
  private CastMediaListener castMediaListener;
  private CastScrubListener castScrubListener;
  private CastSessionListener castSessionListener;
  /**
   * Records whether the controls were shown once after the media became playable. It is reset on
   * each new load and when a session ends or fails.
   */
  private Boolean didFlashControls = false;
  /**
   * Replaced instead of rescheduled: a cancelled java.util.Timer cannot schedule new tasks.
   */
  private Timer castTimeObserver;
  private Workshop workshop;
  /**
   * Weak, so this view does not keep the delegate alive.
   */
  protected WeakReference<SelectionDelegate> selectionDelegateRef;

  @BindView(R.id.actionButtonsView)
  protected View actionButtonsView;
  @BindView(R.id.castButtonView)
  protected CastRouteButton castButtonView;
  @BindView(R.id.controlsView)
  protected ViewGroup controlsView;
  @BindView(R.id.exo_play)
  protected TextView playButtonView;
  @BindView(R.id.exo_pause)
  protected TextView pauseButtonView;
  @BindView(R.id.exo_progress)
  public DefaultTimeBar videoProgressView;
  @BindView(R.id.exo_duration)
  public TextView videoDurationLabelView;
  @BindView(R.id.exo_position)
  public TextView videoPositionLabelView;
  @BindView(R.id.fullscreenButtonView)
  protected Button fullscreenButtonView;
  @BindView(R.id.loadingView)
  protected ProgressBar loadingView;
  @BindView(R.id.timelineView)
  protected View timelineView;

  public WorkshopPlayerCastView(Context context) {
    super(context);
    this.castTimeObserver = new Timer();
    this.setupUI(context);
  }

  public WorkshopPlayerCastView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.castTimeObserver = new Timer();
    this.setupUI(context);
  }

  public WorkshopPlayerCastView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.castTimeObserver = new Timer();
    this.setupUI(context);
  }

  // Public

  public Long currentDuration() {
    RemoteMediaClient client = this.remoteMediaClient();
    if (client != null) {
      if (client.getStreamDuration() > 0) {
        return client.getStreamDuration() / 1000;
      } else if (client.isLiveStream()) {
        return client.getApproximateLiveSeekableRangeEnd() / 1000;
      }
    }
    return 0L;
  }

  /**
   * Priority order: the pending initialPosition, then the receiver's approximate position in
   * seconds, then lastPosition, else 0.
   */
  public Long currentPosition() {
    Long position = 0L;
    RemoteMediaClient client = this.remoteMediaClient();
    if (this.initialPosition != null) {
      position = this.initialPosition;
    } else if (client != null) {
      position = client.getApproximateStreamPosition() / 1000;
    } else if (this.lastPosition != null) {
      position = this.lastPosition;
    }
    return position;
  }

  public SelectionDelegate getSelectionDelegate() {
    // setSelectionDelegate must have been called first. Returns null once the delegate has been
    // collected.
    return selectionDelegateRef.get();
  }

  @OnClick(R.id.exo_play)
  public void handlePlayButtonTap(Button button) {
    // Does nothing unless both a session client and a media status exist; pause does the same.
    RemoteMediaClient client = this.remoteMediaClient();
    if (client == null) {
      return;
    }
    MediaStatus status = this.mediaStatus();
    if (status == null) {
      return;
    }
    client.play();
  }

  @OnClick(R.id.exo_pause)
  public void handlePauseButtonTap(Button button) {
    RemoteMediaClient client = this.remoteMediaClient();
    if (client == null) {
      return;
    }
    MediaStatus status = this.mediaStatus();
    if (status == null) {
      return;
    }
    client.pause();
  }

  @OnClick(R.id.fullscreenButtonView)
  public void handleFullscreenButtonTap(Button fullscreenButtonView) {
    // Only reports the tap. The icon changes when someone calls setFullscreen.
    this.notifySelectionDelegate("tapped", "button", "fullscreen");
  }

  protected void notifySelectionDelegate(String category, Object ref) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, category + ":" + ref);
      return;
    }
    SelectionDelegate delegate = this.selectionDelegateRef.get();
    if (delegate != null) {
      delegate.selected(category, ref);
    } else {
      Log.i(TAG, category + ":" + ref);
    }
  }

  protected void notifySelectionDelegate(String category, String action, Object ref) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, category + ":" + action + ":" + ref);
      return;
    }
    SelectionDelegate delegate = this.selectionDelegateRef.get();
    if (delegate != null) {
      delegate.selected(category, action, ref);
    } else {
      Log.i(TAG, category + ":" + action + ":" + ref);
    }
  }

  /**
   * Without this the timer keeps posting progress updates and the Cast callbacks stay registered.
   */
  public void onDestroy() {
    this.removeObservers();
  }

  public void onStart() {}

  public void onStop() {}

  public void play(Workshop workshop, Long initialPosition) {
    this.workshop = workshop;
    this.addObservers();
    RemoteMediaClient client = this.remoteMediaClient();
    if (client == null) {
      return;
    }
    MediaQueueItem currentItem = client.getCurrentItem();
    String currentItemUrl = currentItem == null ? null : currentItem.getMedia().getContentId();
    // The same video is already on the receiver. The UI is refreshed without reloading, and
    // initialPosition is left unset, so playback continues where the receiver is.
    if (currentItemUrl != null && currentItemUrl.equals(workshop.getVideoUrl())) {
      this.updateMainUi();
      return;
    }
    this.initialPosition = initialPosition;
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    metadata.putString(MediaMetadata.KEY_TITLE, workshop.getTitle());
    metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, workshop.getTitle());
    metadata.putString(MediaMetadata.KEY_SUBTITLE, workshop.getDescription());
    metadata.putString("workshopHash", workshop.getHash());
    metadata.putInt("isAllowedToPlay", 1);
    if (Uri.parse(workshop.getImageUrl()) != null) {
      metadata.addImage(
          new WebImage(Uri.parse(workshop.getImageUrl()), 512, 512)
      );
    }
    MediaInfo mediaInfo = new MediaInfo.Builder(workshop.getVideoUrl())
        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
        .setContentType("application/x-mpegurl")
        .setMetadata(metadata)
        .build();
    MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder()
        .setMediaInfo(mediaInfo);
    if (initialPosition != null) {
      // The load request takes milliseconds, e.g. 90 s becomes 90000.
      requestBuilder.setCurrentTime(initialPosition * 1000);
    }
    client.load(requestBuilder.build());
    // Cleared so the controls flash once more when the newly loaded media becomes playable.
    this.didFlashControls = false;
    this.updateMainUi();
  }

  public void reset() {}

  public void selected(String category, Object ref) {
    this.notifySelectionDelegate(category, ref);
  }

  public void selected(String category, String action, Object ref) {
    this.notifySelectionDelegate(category, action, ref);
  }

  public void setFullscreen(Boolean isFullscreen) {
    this.fullscreenButtonView.setText(
      isFullscreen ? R.string.icon_compress : R.string.icon_expand
    );
    if (isFullscreen) {
      this.controlsView.setFitsSystemWindows(true);
    } else {
      // Leaving fullscreen also zeroes any padding the system-window fit may have added.
      this.controlsView.setFitsSystemWindows(false);
      this.controlsView.setPadding(0, 0, 0, 0);
    }
  }

  public void setSelectionDelegate(SelectionDelegate delegate) {
    this.selectionDelegateRef = new WeakReference<SelectionDelegate>(delegate);
  }

  /**
   * Extended mode shows the action buttons and timeline and doubles the play/pause glyph size from
   * 25 to 50.
   */
  public void setShouldShowExtendedUi(Boolean isExtendedUi) {
    this.actionButtonsView.setVisibility(isExtendedUi ? VISIBLE : GONE);
    this.timelineView.setVisibility(isExtendedUi ? VISIBLE : GONE);
    this.playButtonView.setTextSize(isExtendedUi ? 50 : 25);
    this.pauseButtonView.setTextSize(isExtendedUi ? 50 : 25);
  }

  protected void setupUI(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout is attached to this frame, and the annotated fields are bound from it.
    View view = inflater.inflate(R.layout.view_workshop_player_cast, this, true);
    ButterKnife.bind(this, view);
    if (BaseService.isGooglePlayServicesAvailable(this.getContext())) {
      this.castSessionListener = new CastSessionListener();
      this.castMediaListener = new CastMediaListener();
      this.castScrubListener = new CastScrubListener();
      CastButtonFactory.setUpMediaRouteButton(
        this.getContext().getApplicationContext(),
        this.castButtonView
      );
    }
    // Close is reported with null action and ref; the delegate decides what closing means.
    this.findViewById(R.id.closeButtonView).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View button) {
            notifySelectionDelegate(WorkshopPlayerCastView.Messages.close.name(), null, null);
          }
        }
    );
    this.hideControls();
    // workshop is still null here, so this returns early; play attaches the observers later.
    this.addObservers();
  }

  /**
   * Rebuilds the visible state from the current media status. The spinner shows until canPlay is
   * true. The controls show once playable or after their first flash.
   */
  public void updateMainUi() {
    Boolean castControlsShouldShow = this.canPlay()
        || this.didFlashControls;
    this.loadingView.setVisibility(this.canPlay() ? GONE : VISIBLE);
    this.controlsView.setVisibility(castControlsShouldShow ? VISIBLE : GONE);
    // Both buttons are hidden first, so at most one shows: pause while playing, play while paused,
    // neither in any other state such as buffering.
    this.playButtonView.setVisibility(GONE);
    this.pauseButtonView.setVisibility(GONE);
    MediaStatus status = this.mediaStatus();
    if (status != null) {
      if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
        this.pauseButtonView.setVisibility(VISIBLE);
      } else if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
        this.playButtonView.setVisibility(VISIBLE);
      }
    }
    this.castButtonView.setVisibility(GONE);
    if (BaseService.isGooglePlayServicesAvailable(getContext())) {
      this.castButtonView.setVisibility(VISIBLE);
    }
    // On the first playable status the controls are forced visible once; later calls leave their
    // visibility to the line above.
    if (canPlay() && !didFlashControls) {
      this.didFlashControls = true;
      this.showControls();
    }
    this.notifySelectionDelegate(
      WorkshopPlayerCastView.Messages.updatedMainUi.name(),
      null,
      null
    );
  }

  /**
   * scrubPosition is in seconds and, when given, replaces the receiver position. Timer calls pass
   * null.
   */
  public void updateProgressUiFromCastPlayer(Long scrubPosition) {
    Boolean isLive;
    Long currentPosition;
    Long currentDuration;
    RemoteMediaClient client = this.remoteMediaClient();
    isLive = false;
    if (client != null) {
      isLive = client.isLiveStream();
    }
    currentPosition = this.currentPosition();
    currentDuration = this.currentDuration();
    if (scrubPosition != null) {
      currentPosition = scrubPosition;
    }
    // No duration yet (under 1 s) means there is nothing to draw.
    if (currentDuration < 1) {
      return;
    }
    // A timer update during a scrub would move the thumb away from the finger.
    if (isScrubbing && scrubPosition == null) {
      return;
    }
    // The time bar works in ms, e.g. 75 s becomes 75000 and shows as 1:15.
    this.videoProgressView.setDuration(currentDuration * 1000);
    this.videoProgressView.setPosition(currentPosition * 1000);
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    String totalRuntime = isLive ? "LIVE" : Util.getStringForTime(
      formatBuilder,
      formatter,
      currentDuration * 1000
    );
    String currentTime = Util.getStringForTime(
      formatBuilder,
      formatter,
      currentPosition * 1000
    );
    this.videoDurationLabelView.setText(totalRuntime);
    this.videoPositionLabelView.setText(currentTime);
  }

  // Private

  private void addObservers() {
    if (this.workshop == null) {
      return;
    }
    SessionManager sessionManager = CastContext.getSharedInstance(this.getContext())
      .getSessionManager();
    sessionManager.addSessionManagerListener(this.castSessionListener);
    RemoteMediaClient client = this.remoteMediaClient();
    if (client != null) {
      // Unregistering first keeps repeated calls from stacking duplicate callbacks.
      client.unregisterCallback(this.castMediaListener);
      client.registerCallback(this.castMediaListener);
    }
    CastSession session = sessionManager.getCurrentCastSession();
    // The polling timer starts only when a session already exists; otherwise the session listener
    // starts it on session start or resume.
    if (session != null) {
      this.castTimeObserver.cancel();
      this.castTimeObserver = new Timer(new CastTimerTask(), 100, 100);
    }
    this.videoProgressView.addListener(this.castScrubListener);
  }

  /**
   * Counts as playable when paused, or when playing with a position past 0, so a playing state
   * still at 0 keeps the spinner up.
   */
  private Boolean canPlay() {
    Boolean hasMedia = false;
    MediaStatus status = this.mediaStatus();
    if (status != null) {
      if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
          && status.getStreamPosition() > 0) {
        hasMedia = true;
      } else if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
        hasMedia = true;
      }
    }
    return hasMedia;
  }

  private void hideControls() {
    this.controlsView.setVisibility(GONE);
  }

  private MediaStatus mediaStatus() {
    MediaStatus status = null;
    RemoteMediaClient client = this.remoteMediaClient();
    if (client != null) {
      status = client.getMediaStatus();
    }
    return status;
  }

  /**
   * Returns null when there is no current Cast session; every caller checks for that.
   */
  private RemoteMediaClient remoteMediaClient() {
    CastSession session = CastContext.getSharedInstance(this.getContext())
      .getSessionManager()
      .getCurrentCastSession();
    RemoteMediaClient client = null;
    if (session != null) {
      client = session.getRemoteMediaClient();
    }
    return client;
  }

  private void removeObservers() {
    this.videoProgressView.removeListener(this.castScrubListener);
    this.castTimeObserver.cancel();
    RemoteMediaClient client = this.remoteMediaClient();
    if (client != null) {
      client.unregisterCallback(this.castMediaListener);
    }
    CastContext.getSharedInstance(this.getContext())
      .getSessionManager()
      .removeSessionManagerListener(this.castSessionListener);
  }

  private void showControls() {
    this.controlsView.setVisibility(VISIBLE);
  }

  /**
   * sliderPosition is the time bar's value in ms and goes to seek unchanged; negative values are
   * clamped to 0.
   */
  private void syncPlaybackWithSlider(Long sliderPosition) {
    if (this.isScrubbing) {
      return;
    }
    RemoteMediaClient client = this.remoteMediaClient();
    if (client == null) {
      return;
    }
    client.seek(Math.max(sliderPosition, 0));
  }

  private void updateLastPosition() {
    RemoteMediaClient client = this.remoteMediaClient();
    if (client != null) {
      // Stored in seconds so it matches currentPosition.
      this.lastPosition = client.getApproximateStreamPosition() / 1000;
    }
  }

  // Inner Classes

  private class CastMediaListener extends RemoteMediaClient.Callback {

    public void onMetadataUpdated() {
      updateMainUi();
    }

    public void onStatusUpdated() {
      // Once the receiver reports status, its own position takes over from the requested start.
      initialPosition = null;
      updateMainUi();
    }
  }

  private class CastScrubListener implements TimeBar.OnScrubListener {

    public void onScrubMove(TimeBar timebar, long position) {
      // The time bar reports ms; the progress UI takes seconds, e.g. 125500 becomes 125.
      updateProgressUiFromCastPlayer(position / 1000);
    }

    public void onScrubStart(TimeBar timebar, long position) {
      isScrubbing = true;
    }

    public void onScrubStop(TimeBar timebar, long position, boolean canceled) {
      // Cleared before syncing, because syncPlaybackWithSlider returns early while isScrubbing is
      // set.
      isScrubbing = false;
      syncPlaybackWithSlider(position);
    }
  }

  private class CastSessionListener implements SessionManagerListener {

    /**
     * Ended, start-failed and resume-failed are handled the same way: stop polling, detach media
     * callbacks, re-arm the control flash and tell the delegate the cast player is gone.
     */
    public void onSessionEnded(Session session, int error) {
      RemoteMediaClient client = remoteMediaClient();
      if (client != null) {
        client.unregisterCallback(castMediaListener);
      }
      castTimeObserver.cancel();
      didFlashControls = false;
      notifySelectionDelegate(
        WorkshopPlayerCastView.Messages.castPlayerDismissed.name(),
        null,
        null
      );
    }

    public void onSessionEnding(Session session) {
      return;
    }

    /**
     * Started and resumed both re-attach the media callback and restart 100 ms polling with a
     * fresh timer.
     */
    public void onSessionResumed(Session session, boolean wasSuspended) {
      RemoteMediaClient client = remoteMediaClient();
      if (client != null) {
        client.unregisterCallback(castMediaListener);
        client.registerCallback(castMediaListener);
      }
      castTimeObserver.cancel();
      castTimeObserver = new Timer(new CastTimerTask(), 100, 100);
    }

    public void onSessionResumeFailed(Session session, int error) {
      RemoteMediaClient client = remoteMediaClient();
      if (client != null) {
        client.unregisterCallback(castMediaListener);
      }
      castTimeObserver.cancel();
      didFlashControls = false;
      notifySelectionDelegate(
        WorkshopPlayerCastView.Messages.castPlayerDismissed.name(),
        null,
        null
      );
    }

    public void onSessionResuming(Session session, String sessionId) {
      return;
    }

    public void onSessionStarted(Session session, String sessionId) {
      RemoteMediaClient client = remoteMediaClient();
      if (client != null) {
        client.unregisterCallback(castMediaListener);
        client.registerCallback(castMediaListener);
      }
      castTimeObserver.cancel();
      castTimeObserver = new Timer(new CastTimerTask(), 100, 100);
    }

    public void onSessionStartFailed(Session session, int error) {
      RemoteMediaClient client = remoteMediaClient();
      if (client != null) {
        client.unregisterCallback(castMediaListener);
      }
      castTimeObserver.cancel();
      didFlashControls = false;
      notifySelectionDelegate(
        WorkshopPlayerCastView.Messages.castPlayerDismissed.name(),
        null,
        null
      );
    }

    public void onSessionStarting(Session session) {
      return;
    }

    public void onSessionSuspended(Session session, int reason) {
      return;
    }
  }

  /**
   * run executes on the timer's background thread. The Handler is created on the thread that
   * builds the task and posts the UI work back to it.
   */
  private class CastTimerTask extends TimerTask {

    final Handler handler = new Handler();

    public void run() {
      handler.post(
          new Runnable() {
            public void run() {
              updateLastPosition();
              updateProgressUiFromCastPlayer(null);
            }
          }
      );
    }
  }

  /**
   * The no-argument form gives an idle timer that can safely be cancelled. The three-argument form
   * schedules its task at once, e.g. first run after 100 ms, then every 100 ms.
   */
  private class Timer extends java.util.Timer {

    public Timer() {}

    public Timer(TimerTask task, long delay, long period) {
      schedule(task, delay, period);
    }
  }

  /**
   * The names are sent as the category string in delegate notifications.
   */
  public enum Messages {
    close,
    updatedMainUi,
    castPlayerDismissed
  }
}
