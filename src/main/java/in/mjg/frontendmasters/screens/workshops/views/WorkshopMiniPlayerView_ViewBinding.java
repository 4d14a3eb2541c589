/*
 * Wires a WorkshopMiniPlayerView to its layout. The constructor looks up the required child views
 * under the source view, assigns them to the target's fields and routes exit-button clicks to
 * handleExitButtonTap. unbind clears those fields and the click listener, and may run only once
 * per binding.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopMiniPlayerView_ViewBinding implements Unbinder {
  private WorkshopMiniPlayerView target;

  private View view7f090081;

  @UiThread
  public WorkshopMiniPlayerView_ViewBinding(WorkshopMiniPlayerView target) {
    // With no separate root view, the target itself is searched for its child views.
    this(target, target);
  }

  @UiThread
  public WorkshopMiniPlayerView_ViewBinding(final WorkshopMiniPlayerView target, View source) {
    this.target = target;

    View view;
    target.exoPlayerView = Utils.findRequiredViewAsType(source, R.id.canvasView, "field 'exoPlayerView'", WorkshopPlayerExoView.class);
    target.castPlayerView = Utils.findRequiredViewAsType(source, R.id.castPlayerView, "field 'castPlayerView'", WorkshopPlayerCastView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exitButtonView, "method 'handleExitButtonTap'");
    view7f090081 = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    // castParam hands the clicked view to the handler as a Button, so the exit view must be a
    // Button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleExitButtonTap(Utils.castParam(p0, "doClick", 0, "handleExitButtonTap", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkshopMiniPlayerView target = this.target;
    // A null target marks a finished unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exoPlayerView = null;
    target.castPlayerView = null;
    target.titleLabelView = null;

    // Removing the listener drops the anonymous class's hold on the target, which lets the view be
    // collected.
    view7f090081.setOnClickListener(null);
    view7f090081 = null;
  }
}
