/*
 * Binding class that ButterKnife uses for ScreenErrorView. It fills messageTextView from the
 * source view and routes clicks on the retry view to handleRetryButtonTap through a debouncing
 * listener. unbind clears the field and the listener, and can run only once.
 */
package in.mjg.frontendmasters.common.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

public class ScreenErrorView_ViewBinding implements Unbinder {
  private ScreenErrorView target;

  /**
   * The retry view is kept only so unbind can remove its click listener, because the target has no
   * field for it.
   */
  private View retryButton;

  @UiThread
  public ScreenErrorView_ViewBinding(ScreenErrorView target) {
    this(target, target);
  }

  @UiThread
  public ScreenErrorView_ViewBinding(final ScreenErrorView target, View source) {
    this.target = target;

    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
    View view;
    // Only the click is bound, and the lookup throws if the layout lacks retryButtonView.
    view = Utils.findRequiredView(source, R.id.retryButtonView, "method 'handleRetryButtonTap'");
    retryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleRetryButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenErrorView target = this.target;
    // A second unbind throws IllegalStateException, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;

    retryButton.setOnClickListener(null);
    retryButton = null;
  }
}
