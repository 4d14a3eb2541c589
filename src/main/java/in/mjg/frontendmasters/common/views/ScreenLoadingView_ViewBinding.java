/*
 * Binding class that ButterKnife uses for ScreenLoadingView: it fills messageTextView from the
 * source view and clears it on unbind, and a second unbind throws IllegalStateException.
 */
package in.mjg.frontendmasters.common.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class ScreenLoadingView_ViewBinding implements Unbinder {
  private ScreenLoadingView target;

  @UiThread
  public ScreenLoadingView_ViewBinding(ScreenLoadingView target) {
    this(target, target);
  }

  @UiThread
  public ScreenLoadingView_ViewBinding(ScreenLoadingView target, View source) {
    this.target = target;

    // Throws if the layout has no messageTextView or if that view is not a TextView.
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenLoadingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
  }
}
