/*
 * Connects each @BindView field of PathCourseInProgressCellView to its child view by id, and
 * clears those fields again in unbind. The cell's layout must already be in place when a binder is
 * built, because every lookup is required. unbind can succeed only once per binder.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class PathCourseInProgressCellView_ViewBinding implements Unbinder {
  private PathCourseInProgressCellView target;

  @UiThread
  public PathCourseInProgressCellView_ViewBinding(PathCourseInProgressCellView target) {
    // The cell is both target and source, so lookups search the hierarchy the cell holds itself.
    this(target, target);
  }

  @UiThread
  public PathCourseInProgressCellView_ViewBinding(PathCourseInProgressCellView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type. The quoted field name is used in that message.
    target.courseImageView = Utils.findRequiredViewAsType(source, R.id.courseImageView, "field 'courseImageView'", ImageView.class);
    // ccWrapperView is typed as a plain View, so no cast is checked for it.
    target.ccWrapperView = Utils.findRequiredView(source, R.id.ccWrapperView, "field 'ccWrapperView'");
    target.courseTitleLabelView = Utils.findRequiredViewAsType(source, R.id.courseTitleLabelView, "field 'courseTitleLabelView'", TextView.class);
    target.instructorImageView = Utils.findRequiredViewAsType(source, R.id.instructorImageView, "field 'instructorImageView'", ImageView.class);
    target.instructorNameLabelView = Utils.findRequiredViewAsType(source, R.id.instructorNameLabelView, "field 'instructorNameLabelView'", TextView.class);
    target.instructorTaglineLabelView = Utils.findRequiredViewAsType(source, R.id.instructorTaglineLabelView, "field 'instructorTaglineLabelView'", TextView.class);
    target.courseExcerptLabelView = Utils.findRequiredViewAsType(source, R.id.courseExcerptLabelView, "field 'courseExcerptLabelView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PathCourseInProgressCellView target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the cell's references to its child views.
    target.courseImageView = null;
    target.ccWrapperView = null;
    target.courseTitleLabelView = null;
    target.instructorImageView = null;
    target.instructorNameLabelView = null;
    target.instructorTaglineLabelView = null;
    target.courseExcerptLabelView = null;
    target.progressView = null;
  }
}
