/*
 * Binds PathNoteCellView's single markdown field by id and clears it on unbind. The note cell's
 * layout must already contain that view when the binder is built.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.MarkdownTextView;

public class PathNoteCellView_ViewBinding implements Unbinder {
  private PathNoteCellView target;

  @UiThread
  public PathNoteCellView_ViewBinding(PathNoteCellView target) {
    // The note cell serves as both the target and the hierarchy searched.
    this(target, target);
  }

  @UiThread
  public PathNoteCellView_ViewBinding(PathNoteCellView target, View source) {
    this.target = target;

    // The lookup throws IllegalStateException if the id is missing or the view is not a
    // MarkdownTextView.
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", MarkdownTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathNoteCellView target = this.target;
    // The first unbind clears target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabelView = null;
  }
}
