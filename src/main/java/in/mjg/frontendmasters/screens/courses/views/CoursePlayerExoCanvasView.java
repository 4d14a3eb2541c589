/*
 * Extends the ExoPlayer PlayerView with custom controls; each constructor binds the control views
 * through ButterKnife and hooks up scrubbing and the cast button. Play, pause, previous, next,
 * skip and scrub-start actions go to an ExoPlayerViewDelegate. Close, menu and fullscreen taps go
 * to a weakly held SelectionDelegate, or are only logged when none is set. Subtitle visibility is
 * a saved preference, which this view applies by enabling or disabling the player's text renderer
 * through the DefaultTrackSelector. setDelegate, setPlayer and setTrackSelector must be called
 * before the controls are used, and updateMainUi must run before any subtitle toggle.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.gms.cast.framework.CastButtonFactory;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.CourseVideo;

import java.lang.ref.WeakReference;

@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue", "unused"})
public class CoursePlayerExoCanvasView extends PlayerView {

    private static final String TAG = "ExoPlayerView";

    // Held weakly so this view does not keep the delegate alive; callers must keep their own
    // strong reference, or notifications fall back to logging.
    protected WeakReference< SelectionDelegate > selectionDelegateRef;

    @BindView(R.id.controlsView)
    protected ViewGroup               controlsView;
    @BindView(R.id.exo_progress)
    protected DefaultTimeBar          progressView;
    @BindView(R.id.fullscreenButtonView)
    protected Button                  fullscreenButtonView;
    @BindView(R.id.ccButtonView)
    protected ImageButton             ccButtonView;
    @BindView(R.id.prevButtonView)
    protected ImageButton             prevButtonView;
    @BindView(R.id.nextButtonView)
    protected ImageButton             nextButtonView;
    @BindView(R.id.castButtonView)
    public    MediaRouteButton        castButtonView;
    // The play, pause, skip, previous, next and scrub handlers call this directly, so it must be
    // set before those controls are used.
    private ExoPlayerViewDelegate delegate;
    private DefaultTrackSelector  trackSelector;
    // Null until updateMainUi runs; updateSubtitlesUi unboxes it, so that method must not run
    // earlier.
    private Boolean               hasSubtitles;

    public CoursePlayerExoCanvasView(Context context) {
        super(context);
        initCustomUi();
    }

    public CoursePlayerExoCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomUi();
    }

    public CoursePlayerExoCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomUi();
    }

    // Hides the CC button when there are no subtitles; otherwise it shows the saved choice on the
    // icon and applies it to the text renderer. Example: a saved value of false gives the outline
    // icon and setRendererDisabled(i, true).
    private void updateSubtitlesUi() {
        if(!hasSubtitles) {
            ccButtonView.setVisibility(View.GONE);
            return;
        }

        ccButtonView.setVisibility(View.VISIBLE);
        Boolean subtitlesVisible = CourseVideo.loadSubtitlesVisible();
        ccButtonView.setImageResource(subtitlesVisible ? R.drawable.closed_caption_white_full : R.drawable.closed_caption_white_outline);

        // Only the first renderer of text type is changed, because the loop stops there; if none
        // exists, no renderer is touched.
        for (int i = 0; i < getPlayer().getRendererCount(); ++i) {
            if (getPlayer().getRendererType(i) == C.TRACK_TYPE_TEXT) {
                trackSelector.setRendererDisabled(i, !subtitlesVisible);
                break;
            }
        }
    }

    @OnClick(R.id.closeButtonView)
    public void close(Button button) {
        // Reported in three parts (action, object and value) through the three-argument overload.
        notifySelectionDelegate("tapped", "button", "close");
        resetControllerVisibilityTimer();
    }

    public SelectionDelegate getSelectionDelegate() {
        // Requires setSelectionDelegate to have been called; returns null once the delegate has
        // been garbage collected.
        return selectionDelegateRef.get();
    }

    @OnClick(R.id.menuButtonView)
    public void handleMenuButtonTap(Button button) {
        // Uses the enum constant's name as the action and passes null as the value.
        notifySelectionDelegate(Messages.menuButtonPressed.name(), null);
    }

    protected void initCustomUi() {
        // Runs after the PlayerView constructor, so the bound ids must already be in the inflated
        // hierarchy; ButterKnife throws for a missing required view.
        ButterKnife.bind(this, this);

        progressView.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                // Only the start of a scrub is forwarded; the move and stop callbacks are ignored.
                delegate.onScrubStart(position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

            }
        });

        // Without Play services the cast button is left unconfigured.
        if(BaseService.isGooglePlayServicesAvailable(getContext())) {
            CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), castButtonView);
        }
    }

    protected void notifySelectionDelegate(String actionString, Object valueObject) {
        // Covers both an unset reference and a collected delegate by logging instead.
        SelectionDelegate selectionDelegate = selectionDelegateRef == null ? null : selectionDelegateRef.get();

        if (selectionDelegate == null) {
            Log.i(TAG, actionString + ":" + valueObject);
            return;
        }

        selectionDelegate.selected(actionString, valueObject);
    }

    protected void notifySelectionDelegate(String actionString, String objectString, Object valueObject) {
        SelectionDelegate selectionDelegate = selectionDelegateRef == null ? null : selectionDelegateRef.get();

        if (selectionDelegate == null) {
            Log.i(TAG, actionString + ":" + objectString + ":" + valueObject);
            return;
        }

        selectionDelegate.selected(actionString, objectString, valueObject);
    }

    @OnClick(R.id.exo_pause)
    public void pause(Button button) {
        delegate.onPlayWhenReadyChange(false);

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.exo_play)
    public void play(Button button) {
        delegate.onPlayWhenReadyChange(true);

        resetControllerVisibilityTimer();
    }

    public void resetControllerVisibilityTimer() {
        // Re-applying the current timeout restarts the controller's hide countdown, so each tap
        // keeps the controls on screen for a full timeout again.
        setControllerShowTimeoutMs(getControllerShowTimeoutMs());
    }

    // Public entry point that forwards to the three-part notification.
    public void selected(String actionString, String objectString, Object valueObject) {
        notifySelectionDelegate(actionString, objectString, valueObject);
    }

    public void setDelegate(ExoPlayerViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFullscreen(Boolean fullscreen) {
        // true shows the compress icon string and false shows the expand one.
        fullscreenButtonView.setText(fullscreen ? R.string.icon_compress : R.string.icon_expand);

        Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Only a tablet in fullscreen lets the controls take system window insets. Every other
        // case turns that off and zeroes the padding, so inset padding applied earlier does not
        // linger.
        if (isTablet && fullscreen) {
            controlsView.setFitsSystemWindows(true);
        } else {
            controlsView.setFitsSystemWindows(false);

            controlsView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void setPlayer(Player player) {
        super.setPlayer(player);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        selectionDelegateRef = new WeakReference< SelectionDelegate >(selectionDelegate);
    }

    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @OnClick(R.id.nextButtonView)
    public void showNext(ImageButton nextButton) {
        delegate.onNextVideoRequested();

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.prevButtonView)
    public void showPrev(ImageButton prevButton) {
        delegate.onPreviousVideoRequested();

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.skipBackButtonView)
    public void skipBack(ImageButton skipBackButton) {
        delegate.onSkipBackPressed();

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.skipForwardButtonView)
    public void skipForward(ImageButton skipForwardButton) {
        delegate.onSkipForwardPressed();

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.fullscreenButtonView)
    public void toggleFullscreen(Button fullscreenButton) {
        // Ignored until setDelegate has run, even though the tap itself is reported to the
        // selection delegate rather than to delegate.
        if (delegate == null) {
            return;
        }

        notifySelectionDelegate("tapped", "button", "fullscreen");

        resetControllerVisibilityTimer();
    }

    @OnClick(R.id.ccButtonView)
    public void toggleSubtitles(ImageButton button) {
        // A disabled text renderer means subtitles are currently hidden, so they become visible
        Boolean subtitlesVisible = true;
        // Reads the first text renderer's disabled flag. true means subtitles are hidden, so the
        // new state becomes visible. If there is no text renderer, true is saved.
        for (int i = 0; i < getPlayer().getRendererCount(); ++i) {
            if (getPlayer().getRendererType(i) == C.TRACK_TYPE_TEXT) {
                subtitlesVisible = trackSelector.getRendererDisabled(i);
                break;
            }
        }
        // The preference is saved first, then updateSubtitlesUi reads it back and applies it to
        // the renderer and the icon.
        CourseVideo.saveSubtitlesVisible(subtitlesVisible);
        updateSubtitlesUi();
        resetControllerVisibilityTimer();
    }

    public void updateMainUi(Boolean hasSubtitles, Boolean isFirstVideo, Boolean isLastVideo) {
        // Stored before updateSubtitlesUi runs, because that method depends on it.
        this.hasSubtitles = hasSubtitles;
        ccButtonView.setVisibility(hasSubtitles ? View.VISIBLE : View.GONE);
        updateSubtitlesUi();
        // Example: the first of several videos gives prev an alpha of 0.3 and disabled, and next
        // an alpha of 1.0 and enabled; a single video dims and disables both.
        prevButtonView.setAlpha(isFirstVideo ? 0.3f : 1.0f);
        nextButtonView.setAlpha(isLastVideo ? 0.3f : 1.0f);
        prevButtonView.setEnabled(!isFirstVideo);
        nextButtonView.setEnabled(!isLastVideo);
    }

    // Callbacks for the playback controls; this view forwards taps and scrub starts to them and
    // does nothing more itself.
    public static interface ExoPlayerViewDelegate {

        public void onNextVideoRequested();

        public void onPlayWhenReadyChange(boolean playWhenReady);

        public void onPreviousVideoRequested();

        public void onScrubStart(long pos);

        public void onSkipBackPressed();

        public void onSkipForwardPressed();
    }

    // Action names sent to the selection delegate through name(); menuButtonPressed is sent by the
    // menu button.
    public enum Messages {
        menuButtonPressed;
    }
}  // class
