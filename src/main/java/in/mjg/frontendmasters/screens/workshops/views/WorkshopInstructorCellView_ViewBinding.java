/*
 * Binds the image, name and bio fields of WorkshopInstructorCellView by id from a source view,
 * each required to exist with the expected type, and clears them again in unbind.
 */
package in.mjg.frontendmasters.screens.workshops.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.views.MarkdownTextView;

public class WorkshopInstructorCellView_ViewBinding implements Unbinder {
  private WorkshopInstructorCellView target;

  @UiThread
  public WorkshopInstructorCellView_ViewBinding(WorkshopInstructorCellView target) {
    // The target serves as its own source view, so the ids are looked up inside its inflated
    // layout.
    this(target, target);
  }

  @UiThread
  public WorkshopInstructorCellView_ViewBinding(WorkshopInstructorCellView target, View source) {
    this.target = target;

    target.instructorImageView = Utils.findRequiredViewAsType(source, R.id.instructorImageView, "field 'instructorImageView'", ImageView.class);
    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.bioLabelView = Utils.findRequiredViewAsType(source, R.id.bioLabelView, "field 'bioLabelView'", MarkdownTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkshopInstructorCellView target = this.target;
    // Unbinding twice throws, since the first call nulls target; the view fields are cleared only
    // after that check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructorImageView = null;
    target.nameLabelView = null;
    target.bioLabelView = null;
  }
}
