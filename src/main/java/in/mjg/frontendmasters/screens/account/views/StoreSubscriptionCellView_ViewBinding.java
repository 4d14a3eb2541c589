/*
 * Binds StoreSubscriptionCellView's two labels to their TextViews inside the cell and clears them
 * on unbind. No click listeners are attached.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class StoreSubscriptionCellView_ViewBinding implements Unbinder {
  private StoreSubscriptionCellView target;

  @UiThread
  public StoreSubscriptionCellView_ViewBinding(StoreSubscriptionCellView target) {
    // The cell view itself is the source, so both lookups stay within the cell.
    this(target, target);
  }

  @UiThread
  public StoreSubscriptionCellView_ViewBinding(StoreSubscriptionCellView target, View source) {
    this.target = target;

    // Each lookup fails at bind time if its view is missing or is not a TextView.
    target.whatLabelView = Utils.findRequiredViewAsType(source, R.id.whatLabelView, "field 'whatLabelView'", TextView.class);
    target.whenLabelView = Utils.findRequiredViewAsType(source, R.id.whenLabelView, "field 'whenLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreSubscriptionCellView target = this.target;
    // A second unbind throws, since target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.whatLabelView = null;
    target.whenLabelView = null;
  }
}
