/*
 * Looks up RegisterActivity's four text fields and two container views by id and assigns them,
 * then attaches a debounced click listener that calls onRegisterButtonTap. unbind() clears the
 * fields and the listener and throws if called twice.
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
 * Binds RegisterActivity's form fields, form and progress views and the register click.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View registerButtonRef;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches the whole window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails, naming the quoted field, if the id is missing or the view is not an
    // EditText.
    target.firstNameFieldView = Utils.findRequiredViewAsType(source, R.id.firstNameFieldView, "field 'firstNameFieldView'", EditText.class);
    target.lastNameFieldView = Utils.findRequiredViewAsType(source, R.id.lastNameFieldView, "field 'lastNameFieldView'", EditText.class);
    target.emailFieldView = Utils.findRequiredViewAsType(source, R.id.emailFieldView, "field 'emailFieldView'", EditText.class);
    target.passwordFieldView = Utils.findRequiredViewAsType(source, R.id.passwordFieldView, "field 'passwordFieldView'", EditText.class);
    target.registerFormView = Utils.findRequiredView(source, R.id.registerFormView, "field 'registerFormView'");
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    // The register button has no activity field; registerButtonRef exists only so unbind() can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.registerButtonView, "method 'onRegisterButtonTap'");
    registerButtonRef = view;
    // Debounced, so rapid repeat taps call onRegisterButtonTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A binding that was already cleared throws rather than unbinding again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameFieldView = null;
    target.lastNameFieldView = null;
    target.emailFieldView = null;
    target.passwordFieldView = null;
    target.registerFormView = null;
    target.progressView = null;

    // Removing the listener releases the anonymous handler, which captures the activity.
    registerButtonRef.setOnClickListener(null);
    registerButtonRef = null;
  }
}
