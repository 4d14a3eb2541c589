/*
 * Finds eight controller views of a WorkshopPlayerExoView under a source view. It attaches
 * debouncing listeners that send taps on play, pause, fullscreen and close to the target's
 * handlers. The close button has no field and is found only to receive its listener. Each tapped
 * view is kept in a field here, so unbind can remove the listeners after the target's fields are
 * nulled, and a null target marks an unbind already made.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.CastRouteButton;

/**
 * Wires the controller views and click handlers of a WorkshopPlayerExoView. unbind() undoes this,
 * and only once.
 */
public class WorkshopPlayerExoView_ViewBinding implements Unbinder {
  private WorkshopPlayerExoView target;

  private View playButtonClickedView;

  private View pauseButtonClickedView;

  private View fullscreenButtonClickedView;

  /**
   * The only listener view with no matching field on the target.
   */
  private View closeButtonClickedView;

  @UiThread
  public WorkshopPlayerExoView_ViewBinding(WorkshopPlayerExoView target) {
    // The target serves as its own source, so every id, the controller's included, must be inside
    // the player view's own hierarchy.
    this(target, target);
  }

  @UiThread
  public WorkshopPlayerExoView_ViewBinding(final WorkshopPlayerExoView target, View source) {
    this.target = target;

    View view;
    // Fetched as plain Views, so any view type under actionButtonsView and timelineView is
    // accepted.
    target.actionButtonsView = Utils.findRequiredView(source, R.id.actionButtonsView, "field 'actionButtonsView'");
    target.castButtonView = Utils.findRequiredViewAsType(source, R.id.castButtonView, "field 'castButtonView'", CastRouteButton.class);
    target.controlsView = Utils.findRequiredViewAsType(source, R.id.controlsView, "field 'controlsView'", ViewGroup.class);
    // Replaces the listener PlayerView set on the play and pause buttons, so taps go through the
    // service.
    view = Utils.findRequiredView(source, R.id.exo_play, "field 'playButtonView' and method 'handlePlayButtonTap'");
    target.playButtonView = Utils.castView(view, R.id.exo_play, "field 'playButtonView'", TextView.class);
    playButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the tapped view to Button when each tap arrives; binding itself only
        // checks for TextView.
        target.handlePlayButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handlePlayButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.exo_pause, "field 'pauseButtonView' and method 'handlePauseButtonTap'");
    target.pauseButtonView = Utils.castView(view, R.id.exo_pause, "field 'pauseButtonView'", TextView.class);
    pauseButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handlePauseButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handlePauseButtonTap", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.fullscreenButtonView, "field 'fullscreenButtonView' and method 'handleFullscreenButtonTap'");
    target.fullscreenButtonView = Utils.castView(view, R.id.fullscreenButtonView, "field 'fullscreenButtonView'", Button.class);
    fullscreenButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleFullscreenButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleFullscreenButtonTap", 0, Button.class));
      }
    });
    // Must be a ProgressBar; updateMainUi shows it only while the player is buffering.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressBar.class);
    target.timelineView = Utils.findRequiredView(source, R.id.timelineView, "field 'timelineView'");
    // The description names only the method because no field takes this id; a missing close button
    // still makes the whole bind throw.
    view = Utils.findRequiredView(source, R.id.closeButtonView, "method 'handleCloseButtonTap'");
    closeButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonTap(Utils.<Button>castParam(p0, "doClick", 0, "handleCloseButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkshopPlayerExoView target = this.target;
    // A second unbind throws here, before it would touch the listener views that the first call
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButtonsView = null;
    target.castButtonView = null;
    target.controlsView = null;
    target.playButtonView = null;
    target.pauseButtonView = null;
    target.fullscreenButtonView = null;
    target.loadingView = null;
    target.timelineView = null;

    // Clearing each listener drops the view's reference to the target, which the anonymous
    // listener holds.
    playButtonClickedView.setOnClickListener(null);
    playButtonClickedView = null;
    pauseButtonClickedView.setOnClickListener(null);
    pauseButtonClickedView = null;
    fullscreenButtonClickedView.setOnClickListener(null);
    fullscreenButtonClickedView = null;
    closeButtonClickedView.setOnClickListener(null);
    closeButtonClickedView = null;
  }
}
