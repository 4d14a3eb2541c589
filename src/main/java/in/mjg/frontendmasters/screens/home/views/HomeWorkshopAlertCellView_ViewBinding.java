/*
 * Attaches the details label of a HomeWorkshopAlertCellView by id and clears it on unbind. The
 * one-argument constructor looks it up under the cell itself. A missing id or a view that is not a
 * TextView makes construction throw.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class HomeWorkshopAlertCellView_ViewBinding implements Unbinder {
  private HomeWorkshopAlertCellView target;

  @UiThread
  public HomeWorkshopAlertCellView_ViewBinding(HomeWorkshopAlertCellView target) {
    this(target, target);
  }

  @UiThread
  public HomeWorkshopAlertCellView_ViewBinding(HomeWorkshopAlertCellView target, View source) {
    this.target = target;

    target.detailsLabelView = Utils.findRequiredViewAsType(source, R.id.detailsLabelView, "field 'detailsLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeWorkshopAlertCellView target = this.target;
    // Only the first unbind succeeds, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsLabelView = null;
  }
}
