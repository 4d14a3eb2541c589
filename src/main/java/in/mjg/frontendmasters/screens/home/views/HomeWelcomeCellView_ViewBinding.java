/*
 * Attaches the greeting label of a HomeWelcomeCellView by id and clears it on unbind. The
 * one-argument constructor looks it up under the cell itself. A missing or non-TextView id throws
 * when the binding is built.
 */
package in.mjg.frontendmasters.screens.home.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class HomeWelcomeCellView_ViewBinding implements Unbinder {
  private HomeWelcomeCellView target;

  @UiThread
  public HomeWelcomeCellView_ViewBinding(HomeWelcomeCellView target) {
    this(target, target);
  }

  @UiThread
  public HomeWelcomeCellView_ViewBinding(HomeWelcomeCellView target, View source) {
    this.target = target;

    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied before the field is nulled, so a repeated call can be detected while
    // this call still clears the label.
    HomeWelcomeCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabelView = null;
  }
}
