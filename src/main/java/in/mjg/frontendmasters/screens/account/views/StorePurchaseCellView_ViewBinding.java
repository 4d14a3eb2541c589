/*
 * Binds StorePurchaseCellView's purchase button field and routes its clicks to
 * onPurchaseButtonViewTap through a debouncing listener. The view is kept so that unbind can
 * detach the listener.
 */
package in.mjg.frontendmasters.screens.account.views;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class StorePurchaseCellView_ViewBinding implements Unbinder {
  private StorePurchaseCellView target;

  private View purchaseButtonRef;

  @UiThread
  public StorePurchaseCellView_ViewBinding(StorePurchaseCellView target) {
    // The cell view itself is the source, so the lookup searches only that cell's own hierarchy.
    this(target, target);
  }

  @UiThread
  public StorePurchaseCellView_ViewBinding(final StorePurchaseCellView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.purchaseButtonView, "field 'purchaseButtonView' and method 'onPurchaseButtonViewTap'");
    // castView fails at bind time if the view is not a Button.
    target.purchaseButtonView = Utils.castView(view, R.id.purchaseButtonView, "field 'purchaseButtonView'", Button.class);
    purchaseButtonRef = view;
    // DebouncingOnClickListener drops rapid repeat clicks, limiting duplicate purchase events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchaseButtonViewTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StorePurchaseCellView target = this.target;
    // A second unbind throws, since target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.purchaseButtonView = null;

    // The listener is removed before the reference is dropped, so the cell no longer reacts to
    // taps.
    purchaseButtonRef.setOnClickListener(null);
    purchaseButtonRef = null;
  }
}
