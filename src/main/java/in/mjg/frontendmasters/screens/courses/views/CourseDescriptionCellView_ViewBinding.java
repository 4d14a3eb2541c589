/*
 * Binder for CourseDescriptionCellView: the constructor looks up the instructor, date and
 * description TextViews by id inside the source view and writes them into the cell's public
 * fields. unbind nulls those fields and drops the target.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class CourseDescriptionCellView_ViewBinding implements Unbinder {
  private CourseDescriptionCellView target;

  @UiThread
  public CourseDescriptionCellView_ViewBinding(CourseDescriptionCellView target) {
    // The cell itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public CourseDescriptionCellView_ViewBinding(CourseDescriptionCellView target, View source) {
    this.target = target;

    // Throws if an id is absent or the view is not a TextView; the quoted field name is used in
    // that error message.
    target.instructorLabelView = Utils.findRequiredViewAsType(source, R.id.instructorLabelView, "field 'instructorLabelView'", TextView.class);
    target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.dateLabelView, "field 'dateLabelView'", TextView.class);
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDescriptionCellView target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructorLabelView = null;
    target.dateLabelView = null;
    target.descriptionLabelView = null;
  }
}
