/*
 * A PlayerView that shows and controls a workshop video played by the WorkshopVideo service, which
 * its nested connection starts at construction and then binds. Construction binds the controller
 * views, starts and binds the service, and registers for cast session events. onStart and onStop
 * bind and unbind, and onDestroy unregisters and then either resets or releases the service. play
 * records a workshop and a start position, and the connection hands them to the service once
 * bound, or else adopts whatever the service already plays. Close, fullscreen, cast requests and
 * media load changes go to a weakly held delegate, or to the log when there is none.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.CastRouteButton;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.WorkshopVideo;

import java.lang.ref.WeakReference;

/**
 * Plays a live workshop locally through the WorkshopVideo service. Its controls come from the
 * controller layout the PlayerView inflates (view_workshop_player_exo).
 */
public class WorkshopPlayerExoView extends PlayerView implements SelectionDelegate, Player.EventListener {
  /**
   * Sent to the delegate through name(), so receivers match these strings and renaming a constant
   * changes the message they see.
   */
  public enum Messages {
    castPlayerRequested,
    close,
    mediaInfoLoaded,
    mediaInfoUnloaded,
  }

  private static final String TAG = "WorkshopPlayerExoView";

  @BindView(R.id.actionButtonsView) protected View actionButtonsView;
  @BindView(R.id.castButtonView) protected CastRouteButton castButtonView;
  @BindView(R.id.controlsView) protected ViewGroup controlsView;
  @BindView(R.id.exo_play) protected TextView playButtonView;
  @BindView(R.id.exo_pause) protected TextView pauseButtonView;
  @BindView(R.id.fullscreenButtonView) protected Button fullscreenButtonView;
  @BindView(R.id.loadingView) protected ProgressBar loadingView;
  @BindView(R.id.timelineView) protected View timelineView;
  protected WeakReference<SelectionDelegate> selectionDelegateRef;

  private Workshop workshop;
  /**
   * Seconds. Kept so onServiceConnected can still pass it to the service when play ran before the
   * binding finished.
   */
  private Long initialPosition;
  /**
   * Set by play and not cleared anywhere in this class. It decides whether onDestroy stops the
   * service and whether a newly bound service's own workshop is replaced.
   */
  private boolean isActive;
  /**
   * True once the local stream was suspended for casting; play of the same workshop resumes only
   * while this is set.
   */
  private boolean isSuspended;
  private CastSessionListener castSessionListener;
  private WorkshopServiceConnection connection;
  /**
   * The service's player while bound and null otherwise; updateMainUi treats null as idle.
   */
  private ExoPlayer exoPlayer;

  public WorkshopPlayerExoView(Context context) {
    super(context);
    setupUI(context);
  }

  public WorkshopPlayerExoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupUI(context);
  }

  public WorkshopPlayerExoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupUI(context);
  }

  private void addObservers() {
    SessionManager sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
    sessionManager.addSessionManagerListener(castSessionListener);
  }

  private void rebindPlayer() {
    // bindService answers asynchronously, so the player and workshop only arrive later in
    // onServiceConnected.
    connection.bind(getContext());
  }

  private void releasePlayer() {
    // Only unbinds; because the service was started, it keeps running after this.
    connection.unbind(getContext());
  }

  private void removeObservers() {
    SessionManager sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
    sessionManager.removeSessionManagerListener(castSessionListener);
  }

  /**
   * The local stream is suspended and the owner is asked to show the cast player. Nothing happens
   * before a workshop is known.
   */
  private void requestCastPlayer() {
    if (workshop == null) return;
    // Set before suspending, so a later play of the same workshop resumes instead of doing
    // nothing.
    isSuspended = true;
    connection.suspend();
    notifySelectionDelegate(Messages.castPlayerRequested.name(), null, null);
  }

  private void updateMainUi() {
    int playbackState = exoPlayer == null ? Player.STATE_IDLE : exoPlayer.getPlaybackState();
    // The spinner shows only while buffering; idle, ready and ended all hide it.
    loadingView.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : GONE);
    // Hidden on devices without Google Play services, matching setupUI, which only sets up the
    // cast button where they exist.
    castButtonView.setVisibility(BaseService.isGooglePlayServicesAvailable(getContext()) ? VISIBLE : GONE);
  }

  /**
   * Whole seconds, 0 while the service is not bound.
   */
  public Long currentPosition() {
    return connection.currentPosition();
  }

  public SelectionDelegate getSelectionDelegate() { return this.selectionDelegateRef.get(); }

  public Workshop getWorkshop() {
    return workshop;
  }

  @OnClick(R.id.closeButtonView)
  public void handleCloseButtonTap(Button button) {
    notifySelectionDelegate(Messages.close.name(), null, null);
  }

  @OnClick(R.id.fullscreenButtonView)
  public void handleFullscreenButtonTap(Button button) {
    // Uses the three-argument form, so the delegate can tell this tap apart by its type and value.
    notifySelectionDelegate("tapped", "button", "fullscreen");
  }

  @OnClick(R.id.exo_pause)
  public void handlePauseButtonTap(Button button) {
    // Pauses through the service rather than the player; before the service is bound the tap does
    // nothing.
    connection.suspend();
  }

  @OnClick(R.id.exo_play)
  public void handlePlayButtonTap(Button button) {
    // Resumes through the service; before the service is bound the tap is ignored.
    connection.play();
  }

  protected void notifySelectionDelegate(String action, Object value) {
    // Falls back to the log when no delegate was set or it was collected, so an event is at least
    // recorded.
    SelectionDelegate sd = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();
    if (sd == null) {
      Log.i(TAG, action + ":" + value);
    } else {
      sd.selected(action, value);
    }
  }

  protected void notifySelectionDelegate(String action, String id, Object value) {
    // Same fallback as the two-argument form, with the id added to the log line.
    SelectionDelegate sd = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();
    if (sd == null) {
      Log.i(TAG, action + ":" + id + ":" + value);
    } else {
      sd.selected(action, id, value);
    }
  }

  /**
   * A view that was asked to play stops the service; one that only showed the service's workshop
   * (the mini player) just lets it go.
   */
  public void onDestroy() {
    removeObservers();
    if (isActive) {
      reset();
    } else {
      releasePlayer();
    }
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // ExoPlayer calls this on each state change, so the buffering spinner follows the player.
    this.updateMainUi();
  }

  public void onStart() {
    // bind is ignored while already connected, so the bind from setupUI and a later onStart do not
    // bind twice.
    this.rebindPlayer();
  }

  public void onStop() {
    this.releasePlayer();
  }

  /**
   * The same workshop (by hash) is not loaded again; it only resumes after a cast session handed
   * it back. initialPosition is in seconds.
   */
  public void play(Workshop workshop, Long initialPosition) {
    this.isActive = true;
    // Example: play(w, 120) while w is loaded and suspended for casting resumes it and seeks to
    // 120 seconds. The same call while not suspended changes nothing, not even the position.
    if (this.workshop != null && this.workshop.getHash().equals(workshop.getHash())) {
      if (isSuspended) {
        isSuspended = false;
        connection.play();
        if (initialPosition != null) connection.seek(initialPosition);
      }
      return;
    }
    // Recorded before update because update returns early while unbound, and onServiceConnected
    // then reads these fields.
    this.workshop = workshop;
    this.initialPosition = initialPosition;
    connection.update(workshop, initialPosition);
  }

  public void reset() {
    // Stops the service and clears the workshop through the connection's reset.
    connection.reset(getContext());
  }

  @Override
  public void selected(String action, Object value) {
    // Passes events this view receives as a delegate on to its own delegate unchanged.
    this.notifySelectionDelegate(action, value);
  }

  @Override
  public void selected(String action, String id, Object value) {
    this.notifySelectionDelegate(action, id, value);
  }

  public void setFullscreen(Boolean isFullscreen) {
    // Shows the compress icon in fullscreen and the expand icon otherwise.
    this.fullscreenButtonView.setText(isFullscreen ? R.string.icon_compress : R.string.icon_expand);
    // In fullscreen the controls take the system-window insets. Leaving fullscreen zeroes the
    // padding explicitly, since turning the flag off does not remove padding already applied.
    this.controlsView.setFitsSystemWindows(isFullscreen);
    if (!isFullscreen) {
      this.controlsView.setPadding(0, 0, 0, 0);
    }
  }

  public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
    this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
  }

  public void setShouldShowExtendedUi(Boolean isExtendedUi) {
    // The extended UI shows the action buttons and timeline and doubles the play and pause glyphs
    // from 25 to 50 sp.
    this.actionButtonsView.setVisibility(isExtendedUi ? VISIBLE : GONE);
    this.timelineView.setVisibility(isExtendedUi ? VISIBLE : GONE);
    this.playButtonView.setTextSize(isExtendedUi ? 50 : 25);
    this.pauseButtonView.setTextSize(isExtendedUi ? 50 : 25);
  }

  /**
   * The controller layout is already inflated by PlayerView, so this view is its own bind source.
   */
  protected void setupUI(Context context) {
    ButterKnife.bind(this, this);
    // The connection's constructor starts the service, so the service runs from the moment this
    // view exists.
    this.connection = new WorkshopServiceConnection(getContext());
    // Without Play services no cast listener is created and the cast button is not set up.
    if (BaseService.isGooglePlayServicesAvailable(getContext())) {
      this.castSessionListener = new CastSessionListener();
      CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), castButtonView);
    }
    this.addObservers();
    // Runs before any binding completes, so exoPlayer is still null and the spinner starts hidden.
    this.updateMainUi();
    this.rebindPlayer();
  }

  /**
   * Only a started or resumed session acts: both suspend the local stream and ask for the cast
   * player. Every other session event is ignored.
   */
  private class CastSessionListener implements SessionManagerListener {
    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
      requestCastPlayer();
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
      requestCastPlayer();
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }
  }

  /**
   * Mirrors the course player's connection: the service is started once so it outlives unbind in
   * onStop, binding uses flags 0, and only reset stops it.
   */
  private class WorkshopServiceConnection implements ServiceConnection {
    /**
     * Non-null only from onServiceConnected until unbind, disconnect or reset; each command method
     * returns early while it is null.
     */
    private WorkshopVideo.LocalBinder binder;
    /**
     * Set true as soon as bindService is called, not on connection, so bind and unbind pair up
     * even before the service answers.
     */
    private Boolean isConnected = false;

    public WorkshopServiceConnection(Context context) {
      Intent startIntent = new Intent(getContext(), WorkshopVideo.class);
      context.startService(startIntent);
    }

    private void play() {
      if (this.binder == null) return;
      this.binder.play();
    }

    private void reset(Context context) {
      if (this.binder != null) {
        // The service drops its workshop before this side forgets the binder.
        this.binder.reset();
        this.binder = null;
      }
      if (context != null) {
        this.unbind(context);
        // Unbinding before stopping leaves no bound client, so stopService can end the service.
        context.stopService(new Intent(getContext(), WorkshopVideo.class));
      }
      // Clears the view's workshop and suspension, so a later play loads afresh, and tells the
      // delegate that the media is gone.
      workshop = null;
      isSuspended = false;
      notifySelectionDelegate(Messages.mediaInfoUnloaded.name(), null, null);
    }

    private void seek(Long seconds) {
      if (this.binder == null) return;
      this.binder.seek(seconds);
    }

    private void suspend() {
      if (this.binder == null) return;
      this.binder.suspend();
    }

    public void bind(Context context) {
      if (context == null) return;
      if (!isConnected) {
        Intent bindIntent = new Intent(getContext(), WorkshopVideo.class);
        // With flags 0 (no BIND_AUTO_CREATE) this binds only to a running service; after reset has
        // stopped it, no connection arrives until the service is started again. The outer
        // connection field passed here holds this object.
        context.bindService(bindIntent, connection, 0);
        this.isConnected = true;
      }
    }

    public Long currentPosition() {
      // Example: a player position of 125700 ms gives 125; integer division drops the remainder.
      return (this.binder == null) ? 0 : this.binder.getPlayer().getCurrentPosition() / 1000;
    }

    /**
     * A workshop this view was asked to play wins over the service's; otherwise the view adopts
     * what the service is playing. Either way the delegate hears mediaInfoLoaded. A workshop adopted
     * during a cast session stays suspended and the cast player is requested, as at a session start.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      isConnected = true;
      this.binder = (WorkshopVideo.LocalBinder) service;
      exoPlayer = this.binder.getPlayer();
      // Listens for state changes so the buffering spinner follows the player.
      exoPlayer.addListener(WorkshopPlayerExoView.this);
      setPlayer(exoPlayer);

      Workshop current = this.binder.getWorkshop();
      // Example: the view was asked to play A and the service plays B or nothing, so A is sent to
      // the service. If the service already plays A, A is adopted below like any running workshop.
      if (isActive && workshop != null && (current == null || !current.getHash().equals(workshop.getHash()))) {
        this.update(workshop, initialPosition);
        return;
      }
      if (current != null) {
        workshop = current;
        notifySelectionDelegate(Messages.mediaInfoLoaded.name(), null, null);
        SessionManager sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
        if (sessionManager.getCurrentCastSession() != null) requestCastPlayer();
      }
      updateMainUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Called when the connection is lost unexpectedly. The view detaches the player and resets,
      // which stops the service and reports mediaInfoUnloaded; its unbind step does nothing
      // because isConnected was just cleared.
      setPlayer(null);
      if (exoPlayer != null) exoPlayer.removeListener(WorkshopPlayerExoView.this);
      exoPlayer = null;
      this.isConnected = false;
      this.binder = null;
      this.reset(getContext());
    }

    public void unbind(Context context) {
      if (context == null) return;
      if (isConnected) {
        // The binder and player are dropped here because onServiceDisconnected is not called for
        // an unbind.
        context.unbindService(connection);
        this.isConnected = false;
        this.binder = null;
        if (exoPlayer != null) exoPlayer.removeListener(WorkshopPlayerExoView.this);
        exoPlayer = null;
        setPlayer(null);
      }
    }

    /**
     * Nothing loads without a bound service; onServiceConnected loads it then.
     */
    public void update(Workshop workshop, Long seconds) {
      if (this.binder == null) return;
      // Cleared because a freshly loaded workshop is not waiting on a cast session.
      isSuspended = false;
      this.binder.update(workshop, seconds);
      notifySelectionDelegate(Messages.mediaInfoLoaded.name(), null, null);
      updateMainUi();
    }
  }
}
