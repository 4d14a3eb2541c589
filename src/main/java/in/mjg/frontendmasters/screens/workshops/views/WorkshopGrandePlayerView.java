/*
 * Holds two player views in one layout and shows only one of them: the cast player when a Cast
 * session with a remote media client exists, and the exo player otherwise. Both children report to
 * this view through selected. It handles the cast-requested and cast-dismissed messages itself by
 * switching players, and passes every other message to its own delegate, or to the log when there
 * is none. A switch reads the position from the view being hidden and replays the last workshop
 * given to play from that position. Lifecycle and fullscreen calls go to both children.
 */
package in.mjg.frontendmasters.screens.workshops.views;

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
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Workshop;

import java.lang.ref.WeakReference;

public class WorkshopGrandePlayerView extends FrameLayout implements SelectionDelegate {

    private final static String TAG = "WorkshopGrandePlayerVie";

    /**
     * Assigned by ButterKnife.bind in setupUI from the view with id canvasView; the methods below
     * assume that binding has already run.
     */
    @BindView(R.id.canvasView)
    protected WorkshopPlayerExoView exoPlayerView;

    @BindView(R.id.castPlayerView)
    protected WorkshopPlayerCastView castPlayerView;

    /**
     * Weak so this view does not keep its delegate alive. It is null until setSelectionDelegate,
     * and its get() returns null once the delegate is collected; in both cases notifications are
     * only logged.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;

    private Workshop workshop;

    public WorkshopGrandePlayerView(Context context) {
        super(context);
        setupUI(context);
    }

    public WorkshopGrandePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public WorkshopGrandePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    /**
     * True only when the shared CastContext has a current session and that session has a remote
     * media client; a null at either step gives false.
     */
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
     * The guard stops a repeated request from reloading media. The position must be read from the
     * exo view before play, which sends the workshop to whichever player the live Cast check
     * picks, not to the visible one.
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

    /**
     * Stores the workshop first so a later switch can replay it; the target player is chosen from
     * the current Cast state on each call.
     */
    public void play(Workshop workshop, Long initialPosition) {
        this.workshop = workshop;

        if (isConnectedToCast()) {
            this.castPlayerView.play(workshop, initialPosition);
        } else {
            this.exoPlayerView.play(workshop, initialPosition);
        }
    }

    @Override
    public void selected(String key, Object object) {
        notifySelectionDelegate(key, object);
    }

    /**
     * Keys are matched against enum name() strings from the two child views, so key must not be
     * null. The two switch messages stop here and are not passed upward.
     */
    @Override
    public void selected(String key, String subkey, Object object) {
        if (key.equals(WorkshopPlayerExoView.Messages.castPlayerRequested.name())) {
            switchToCastPlayer();
        } else if (key.equals(WorkshopPlayerCastView.Messages.castPlayerDismissed.name())) {
            switchToExoPlayer();
        } else {
            notifySelectionDelegate(key, subkey, object);
        }
    }

    public void setFullscreen(Boolean fullscreen) {
        this.exoPlayerView.setFullscreen(fullscreen);
        this.castPlayerView.setFullscreen(fullscreen);
    }

    public void setSelectionDelegate(SelectionDelegate delegate) {
        this.selectionDelegateRef = new WeakReference<SelectionDelegate>(delegate);
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this FrameLayout, and bind
     * must come before the fields are used. The first visible player is picked from the Cast state
     * at construction time.
     */
    protected void setupUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_workshop_grande_player, this, true);

        ButterKnife.bind(this, view);

        this.exoPlayerView.setShouldShowExtendedUi(true);
        this.castPlayerView.setShouldShowExtendedUi(true);

        this.exoPlayerView.setSelectionDelegate(this);
        this.castPlayerView.setSelectionDelegate(this);

        if (isConnectedToCast()) {
            this.showCastPlayer();
        } else {
            this.showExoPlayer();
        }
    }

}
