/*
 * Binds the six view fields of PathCourseCompleteCellView by their layout ids and sets them back
 * to null on unbind. The cell view is both the target and the view tree that is searched.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathCourseCompleteCellView_ViewBinding implements Unbinder {
  private PathCourseCompleteCellView target;

  @UiThread
  public PathCourseCompleteCellView_ViewBinding(PathCourseCompleteCellView target) {
    // The cell view itself is used as the root when looking up its views.
    this(target, target);
  }

  @UiThread
  public PathCourseCompleteCellView_ViewBinding(PathCourseCompleteCellView target, View source) {
    this.target = target;

    // The wrapper and the image overlay are looked up as plain Views, while the image and the
    // three labels are checked against their exact types. A missing id fails the binding in either
    // case.
    target.wrapperView = Utils.findRequiredView(source, R.id.wrapperView, "field 'wrapperView'");
    target.courseImageView = Utils.findRequiredViewAsType(source, R.id.courseImageView, "field 'courseImageView'", ImageView.class);
    target.courseImageOverlayView = Utils.findRequiredView(source, R.id.courseImageOverlayView, "field 'courseImageOverlayView'");
    target.courseCheckmarkLabelView = Utils.findRequiredViewAsType(source, R.id.courseCheckmarkLabelView, "field 'courseCheckmarkLabelView'", TextView.class);
    target.courseTitleLabelView = Utils.findRequiredViewAsType(source, R.id.courseTitleLabelView, "field 'courseTitleLabelView'", TextView.class);
    target.instructorNameLabelView = Utils.findRequiredViewAsType(source, R.id.instructorNameLabelView, "field 'instructorNameLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathCourseCompleteCellView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the cell's references to its child views.
    target.wrapperView = null;
    target.courseImageView = null;
    target.courseImageOverlayView = null;
    target.courseCheckmarkLabelView = null;
    target.courseTitleLabelView = null;
    target.instructorNameLabelView = null;
  }
}
