/*
 * Binds PathProgressEndCellView's circle and link views by id and clears them on unbind. The
 * circle must be a HollowCircleView in the layout, while the link can be any View.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathProgressEndCellView_ViewBinding implements Unbinder {
  private PathProgressEndCellView target;

  @UiThread
  public PathProgressEndCellView_ViewBinding(PathProgressEndCellView target) {
    // The end cell is used as its own lookup source.
    this(target, target);
  }

  @UiThread
  public PathProgressEndCellView_ViewBinding(PathProgressEndCellView target, View source) {
    this.target = target;

    // A HollowCircleView type check is applied here. A view of another type makes the call throw
    // IllegalStateException.
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", HollowCircleView.class);
    // The link is bound as a plain View, so only its presence is required.
    target.verticalLinkView = Utils.findRequiredView(source, R.id.verticalLinkView, "field 'verticalLinkView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PathProgressEndCellView target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.verticalLinkView = null;
  }
}
