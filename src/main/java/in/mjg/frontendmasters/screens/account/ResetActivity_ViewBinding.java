/*
 * Looks up ResetActivity's e-mail field and two container views by id, then attaches a debounced
 * listener that calls onResetButtonTap. unbind() clears the fields and the listener and throws on
 * a second call.
 */
package in.mjg.frontendmasters.screens.account;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

/**
 * Binds ResetActivity's e-mail field, form and progress views and the reset click.
 */
public class ResetActivity_ViewBinding implements Unbinder {
  private ResetActivity target;

  private View resetButtonRef;

  @UiThread
  public ResetActivity_ViewBinding(ResetActivity target) {
    // Uses the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetActivity_ViewBinding(final ResetActivity target, View source) {
    this.target = target;

    View view;
    // Fails, naming the quoted field, if the id is absent or the view is not an EditText.
    target.emailFieldView = Utils.findRequiredViewAsType(source, R.id.emailFieldView, "field 'emailFieldView'", EditText.class);
    target.resetFormView = Utils.findRequiredView(source, R.id.resetFormView, "field 'resetFormView'");
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    // The button is bound for its click only; the Ref lets unbind() detach it.
    view = Utils.findRequiredView(source, R.id.resetButtonView, "method 'onResetButtonTap'");
    resetButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetActivity target = this.target;
    // A cleared binding throws instead of unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailFieldView = null;
    target.resetFormView = null;
    target.progressView = null;

    // Removing the listener releases the handler's capture of the activity.
    resetButtonRef.setOnClickListener(null);
    resetButtonRef = null;
  }
}
