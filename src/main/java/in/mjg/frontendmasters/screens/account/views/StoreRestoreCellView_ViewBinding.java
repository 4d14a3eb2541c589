/*
 * Binds StoreRestoreCellView's restore button field and routes its clicks to
 * onRestoreButtonViewTap through a debouncing listener. The view is kept so that unbind can detach
 * the listener.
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

public class StoreRestoreCellView_ViewBinding implements Unbinder {
  private StoreRestoreCellView target;

  private View restoreButtonRef;

  @UiThread
  public StoreRestoreCellView_ViewBinding(StoreRestoreCellView target) {
    // The cell view itself is the source, so the lookup searches only that cell's hierarchy.
    this(target, target);
  }

  @UiThread
  public StoreRestoreCellView_ViewBinding(final StoreRestoreCellView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.restoreButtonView, "field 'restoreButtonView' and method 'onRestoreButtonViewTap'");
    // castView fails at bind time if the view is not a Button.
    target.restoreButtonView = Utils.castView(view, R.id.restoreButtonView, "field 'restoreButtonView'", Button.class);
    restoreButtonRef = view;
    // Debouncing drops rapid repeat clicks, alongside the isRestoring guard in StoreDataSource.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreButtonViewTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreRestoreCellView target = this.target;
    // A second unbind throws, since target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restoreButtonView = null;

    // The listener is removed, so taps after unbind do nothing.
    restoreButtonRef.setOnClickListener(null);
    restoreButtonRef = null;
  }
}
