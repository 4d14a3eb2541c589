/*
 * Compact player bar that pairs the same exo and cast player switching as the grande player view
 * with a title label, a close button and a tappable text area. setupUI and the lifecycle,
 * playback, fullscreen and three-argument selected methods return at once when
 * BuildConfig.allowWorkshopMiniPlayer is false. Messages from the children come in through
 * selected: switch messages swap players, media-info messages update the title and go upward under
 * this view's own keys, and the rest pass through unchanged.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import in.mjg.frontendmasters.BuildConfig;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Workshop;

import java.lang.ref.WeakReference;

public class WorkshopMiniPlayerView extends FrameLayout implements SelectionDelegate {

    private final static String TAG = "WorkshopMiniPlayerView";

    /**
     * Keys this view sends upward, as name() strings. The two media-info keys replace the exo
     * view's own media-info messages, and workshopScreenRequested carries the current workshop
     * when the text area is tapped.
     */
    public enum Messages {
        mediaInfoLoaded,
        mediaInfoUnloaded,
        workshopScreenRequested
    }

    @BindView(R.id.canvasView)
    protected WorkshopPlayerExoView exoPlayerView;

    @BindView(R.id.castPlayerView)
    protected WorkshopPlayerCastView castPlayerView;

    @BindView(R.id.titleLabelView)
    protected TextView titleLabelView;

    /**
     * Weak reference to the outer delegate. It is null until setSelectionDelegate, and messages
     * are only logged when it is null or its delegate has been collected.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    /**
     * Last workshop given to play or reported by the exo view in a media-info-loaded message;
     * switches replay it and the text-area tap sends it.
     */
    private Workshop workshop;

    public WorkshopMiniPlayerView(Context context) {
        super(context);
        setupUI(context);
    }

    public WorkshopMiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public WorkshopMiniPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    /**
     * Tapping the close button ends playback through reset, which does nothing when the mini
     * player is disabled.
     */
    @OnClick(R.id.closeButtonView)
    public void handleExitButtonTap(Button sender) {
        this.reset();
    }

    private Boolean isConnectedToCast() {
        SessionManager sessionManager = CastContext.getSharedInstance(this.getContext()).getSessionManager();
        CastSession castSession = sessionManager == null ? null : sessionManager.getCurrentCastSession();

        RemoteMediaClient remoteMediaClient = castSession == null ? null : castSession.getRemoteMediaClient();

        return remoteMediaClient != null;
    }

    private void showCastPlayer() {
        castPlayerView.setVisibility(View.VISIBLE);
        exoPlayerView.setVisibility(View.GONE);
    }

    private void showExoPlayer() {
        castPlayerView.setVisibility(View.GONE);
        exoPlayerView.setVisibility(View.VISIBLE);
    }

    /**
     * Same switch as in the grande player: read the exo position, replay through play, which
     * routes by the live Cast check, then show the cast view. The guard skips a repeated request.
     */
    private void switchToCastPlayer() {
        if (castPlayerView.getVisibility() == View.VISIBLE) return;

        Long currentPosition = exoPlayerView.currentPosition();
        this.play(workshop, currentPosition);

        showCastPlayer();
    }

    private void switchToExoPlayer() {
        if (exoPlayerView.getVisibility() == View.VISIBLE) return;

        Long currentPosition = castPlayerView.currentPosition();
        this.play(workshop, currentPosition);

        showExoPlayer();
    }

    public SelectionDelegate getSelectionDelegate() {
        return this.selectionDelegateRef.get();
    }

    protected void notifySelectionDelegate(String key, Object object) {
        SelectionDelegate delegate = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();

        if (delegate != null) {
            delegate.selected(key, object);
        } else {
            Log.i(TAG, key + ":" + object);
        }
    }

    protected void notifySelectionDelegate(String key, String subkey, Object object) {
        SelectionDelegate delegate = this.selectionDelegateRef == null ? null : this.selectionDelegateRef.get();

        if (delegate != null) {
            delegate.selected(key, subkey, object);
        } else {
            Log.i(TAG, key + ":" + subkey + ":" + object);
        }
    }

    public void onDestroy() {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        this.exoPlayerView.onDestroy();
        this.castPlayerView.onDestroy();
    }

    /**
     * Children are started here only on SDK 23 and below, and in onStart only above 23, so just
     * one of the two callbacks starts them. On SDK 23, for example, onStart skips the calls and
     * onResume starts both children.
     */
    public void onResume() {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        if (Util.SDK_INT <= 23) {
            this.exoPlayerView.onStart();
            this.castPlayerView.onStart();
        }
    }

    public void onStart() {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        if (Util.SDK_INT > 23) {
            this.exoPlayerView.onStart();
            this.castPlayerView.onStart();
        }
    }

    /**
     * Stopping has no SDK split and always reaches both children when the mini player is enabled.
     */
    public void onStop() {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        this.exoPlayerView.onStop();
        this.castPlayerView.onStop();
    }

    public void play(Workshop workshop, Long initialPosition) {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        this.workshop = workshop;

        if (isConnectedToCast()) {
            this.castPlayerView.play(workshop, initialPosition);
        } else {
            this.exoPlayerView.play(workshop, initialPosition);
        }
    }

    /**
     * Resets only the player that the current Cast check picks, not both.
     */
    public void reset() {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        if (isConnectedToCast()) {
            this.castPlayerView.reset();
        } else {
            this.exoPlayerView.reset();
        }
    }

    @Override
    public void selected(String key, Object object) {
        notifySelectionDelegate(key, object);
    }

    @Override
    public void selected(String key, String subkey, Object object) {
        // When the mini player is disabled, three-argument messages are dropped entirely rather
        // than forwarded.
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        if (key.equals(WorkshopPlayerExoView.Messages.castPlayerRequested.name())) {
            switchToCastPlayer();
        } else if (key.equals(WorkshopPlayerCastView.Messages.castPlayerDismissed.name())) {
            switchToExoPlayer();
        } else if (key.equals(WorkshopPlayerExoView.Messages.mediaInfoLoaded.name())) {
            // After a load, the workshop is read back from the exo view and replaces the stored
            // one, and its title fills the label.
            this.workshop = this.exoPlayerView.getWorkshop();
            this.titleLabelView.setText(this.workshop.getTitle());

            // Re-sent under this view's own key, with subkey and object both null.
            notifySelectionDelegate(Messages.mediaInfoLoaded.name(), null, null);
        } else if (key.equals(WorkshopPlayerExoView.Messages.mediaInfoUnloaded.name())) {
            this.titleLabelView.setText(null);

            notifySelectionDelegate(Messages.mediaInfoUnloaded.name(), null, null);
        } else {
            notifySelectionDelegate(key, subkey, object);
        }
    }

    public void setFullscreen(Boolean fullscreen) {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        this.exoPlayerView.setFullscreen(fullscreen);
        this.castPlayerView.setFullscreen(fullscreen);
    }

    public void setSelectionDelegate(SelectionDelegate delegate) {
        this.selectionDelegateRef = new WeakReference<SelectionDelegate>(delegate);
    }

    /**
     * With the mini player disabled, nothing is inflated or bound, so the fields stay null and the
     * view stays empty. The children get the compact UI and report to this view.
     */
    protected void setupUI(Context context) {
        if (!BuildConfig.allowWorkshopMiniPlayer) return;

        View view = LayoutInflater.from(context).inflate(R.layout.view_workshop_mini_player, this, true);

        ButterKnife.bind(this, view);

        this.exoPlayerView.setShouldShowExtendedUi(false);
        this.castPlayerView.setShouldShowExtendedUi(false);

        this.exoPlayerView.setSelectionDelegate(this);
        this.castPlayerView.setSelectionDelegate(this);

        view.findViewById(R.id.closeButtonView).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
            reset();
        }});

        // The listener reads the workshop field at tap time. It sends whatever play or the last
        // media-info-loaded message stored, or null if neither has run.
        view.findViewById(R.id.textWrapperView).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
            notifySelectionDelegate(Messages.workshopScreenRequested.name(), null, workshop);
        }});
    }

}
