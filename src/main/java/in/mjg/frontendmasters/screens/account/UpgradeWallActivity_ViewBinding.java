/*
 * Connects UpgradeWallActivity's close and upgrade buttons. The close button is stored in
 * closeButtonView and calls handleCloseButtonView; the upgrade button only calls
 * handleUpgradeButtonView and is not stored on the activity. Both use DebouncingOnClickListener,
 * and the views are kept in this binding so that unbind can remove their listeners.
 */
package in.mjg.frontendmasters.screens.account;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class UpgradeWallActivity_ViewBinding implements Unbinder {
  private UpgradeWallActivity target;

  private View closeButtonRef;
  private View upgradeButtonRef;

  @UiThread
  public UpgradeWallActivity_ViewBinding(UpgradeWallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeWallActivity_ViewBinding(final UpgradeWallActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup that fails if closeButtonView is absent from the layout.
    view = Utils.findRequiredView(source, R.id.closeButtonView, "field 'closeButtonView' and method 'handleCloseButtonView'");
    target.closeButtonView = view;
    closeButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonView();
      }
    });
    // The upgrade view is kept only in upgradeButtonRef, because the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.upgradeButtonView, "method 'handleUpgradeButtonView'");
    upgradeButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUpgradeButtonView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeWallActivity target = this.target;
    // Calling unbind twice throws, since target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButtonView = null;

    // Listeners are removed, so a tap after unbind no longer reaches the activity.
    closeButtonRef.setOnClickListener(null);
    closeButtonRef = null;
    upgradeButtonRef.setOnClickListener(null);
    upgradeButtonRef = null;
  }
}
