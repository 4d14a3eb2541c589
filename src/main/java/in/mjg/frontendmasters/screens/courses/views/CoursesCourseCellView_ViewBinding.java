/*
 * Connects the nine view fields of a CoursesCourseCellView to views looked up by id, and later
 * detaches them. The constructor fills every field at once. unbind clears those fields and the
 * stored target, so a binding can be released only once.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CoursesCourseCellView_ViewBinding implements Unbinder {
  private CoursesCourseCellView target;

  @UiThread
  public CoursesCourseCellView_ViewBinding(CoursesCourseCellView target) {
    // The cell is its own root, so ids are searched within the target view itself.
    this(target, target);
  }

  @UiThread
  public CoursesCourseCellView_ViewBinding(CoursesCourseCellView target, View source) {
    this.target = target;

    // Each lookup fails with an exception carrying the given field description if the id is
    // missing or the view has another type.
    target.courseImageView = Utils.findRequiredViewAsType(source, R.id.courseImageView, "field 'courseImageView'", ImageView.class);
    // ccWrapperView is a plain View, so no type check is needed.
    target.ccWrapperView = Utils.findRequiredView(source, R.id.ccWrapperView, "field 'ccWrapperView'");
    target.courseTitleLabelView = Utils.findRequiredViewAsType(source, R.id.courseTitleLabelView, "field 'courseTitleLabelView'", TextView.class);
    target.instructorImageView = Utils.findRequiredViewAsType(source, R.id.instructorImageView, "field 'instructorImageView'", ImageView.class);
    target.instructorNameLabelView = Utils.findRequiredViewAsType(source, R.id.instructorNameLabelView, "field 'instructorNameLabelView'", TextView.class);
    target.instructorTaglineLabelView = Utils.findRequiredViewAsType(source, R.id.instructorTaglineLabelView, "field 'instructorTaglineLabelView'", TextView.class);
    target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.dateLabelView, "field 'dateLabelView'", TextView.class);
    target.courseExcerptLabelView = Utils.findRequiredViewAsType(source, R.id.courseExcerptLabelView, "field 'courseExcerptLabelView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursesCourseCellView target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the views be collected, and the cell's fields are null from
    // here on.
    target.courseImageView = null;
    target.ccWrapperView = null;
    target.courseTitleLabelView = null;
    target.instructorImageView = null;
    target.instructorNameLabelView = null;
    target.instructorTaglineLabelView = null;
    target.dateLabelView = null;
    target.courseExcerptLabelView = null;
    target.progressView = null;
  }
}
