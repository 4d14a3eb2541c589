/*
 * Binds the two player fields of WorkshopGrandePlayerView. The constructor finds each view by id
 * in a source view and fails if it is missing or of the wrong type, and unbind sets the fields
 * back to null.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class WorkshopGrandePlayerView_ViewBinding implements Unbinder {
  private WorkshopGrandePlayerView target;

  @UiThread
  public WorkshopGrandePlayerView_ViewBinding(WorkshopGrandePlayerView target) {
    // Uses the target itself as the view to search.
    this(target, target);
  }

  @UiThread
  public WorkshopGrandePlayerView_ViewBinding(WorkshopGrandePlayerView target, View source) {
    this.target = target;

    target.exoPlayerView = Utils.findRequiredViewAsType(source, R.id.canvasView, "field 'exoPlayerView'", WorkshopPlayerExoView.class);
    target.castPlayerView = Utils.findRequiredViewAsType(source, R.id.castPlayerView, "field 'castPlayerView'", WorkshopPlayerCastView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkshopGrandePlayerView target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exoPlayerView = null;
    target.castPlayerView = null;
  }
}
