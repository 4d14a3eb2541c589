/*
 * Binds the image, title and date fields of WorkshopIntroCellView by id from a source view,
 * failing when a view is missing or of another type, and nulls those fields in unbind.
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

public class WorkshopIntroCellView_ViewBinding implements Unbinder {
  private WorkshopIntroCellView target;

  @UiThread
  public WorkshopIntroCellView_ViewBinding(WorkshopIntroCellView target) {
    // Looks up the views inside the target itself.
    this(target, target);
  }

  @UiThread
  public WorkshopIntroCellView_ViewBinding(WorkshopIntroCellView target, View source) {
    this.target = target;

    target.workshopImageView = Utils.findRequiredViewAsType(source, R.id.workshopImageView, "field 'workshopImageView'", ImageView.class);
    target.workshopTitleLabelView = Utils.findRequiredViewAsType(source, R.id.workshopTitleLabelView, "field 'workshopTitleLabelView'", TextView.class);
    target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.dateLabelView, "field 'dateLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkshopIntroCellView target = this.target;
    // Guards against a second unbind; target is cleared before the fields, so the guard trips on
    // any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.workshopImageView = null;
    target.workshopTitleLabelView = null;
    target.dateLabelView = null;
  }
}
