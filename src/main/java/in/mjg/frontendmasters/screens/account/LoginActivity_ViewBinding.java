/*
 * Attaches LoginActivity's views by id to its fields and wires three debounced click handlers;
 * unbind() reverses each step and may run only once. The Ref fields keep each button so its
 * listener can be cleared, which matters for sign-in because the activity has no field for that
 * button.
 */
package in.mjg.frontendmasters.screens.account;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.mjg.frontendmasters.R;

/**
 * Binds LoginActivity's form fields and its reset, sign-in and sign-up clicks.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View resetButtonRef;
  private View signInButtonRef;
  private View signUpButtonRef;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form searches the whole window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is absent or the view has another type; the quoted text
    // names the field or method in that error.
    target.usernameFieldView = Utils.findRequiredViewAsType(source, R.id.usernameFieldView, "field 'usernameFieldView'", AutoCompleteTextView.class);
    target.passwordFieldView = Utils.findRequiredViewAsType(source, R.id.passwordFieldView, "field 'passwordFieldView'", EditText.class);
    target.loginFormView = Utils.findRequiredView(source, R.id.loginFormView, "field 'loginFormView'");
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    view = Utils.findRequiredView(source, R.id.resetButtonView, "field 'resetButtonView' and method 'onResetButtonTap'");
    target.resetButtonView = view;
    resetButtonRef = view;
    // The debouncing listener skips clicks that come in quick succession, so a double tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetButtonTap();
      }
    });
    // Bound for its click only, so it gets a Ref but no activity field.
    view = Utils.findRequiredView(source, R.id.signInButtonView, "method 'onSignInButtonTap'");
    signInButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpButtonView, "field 'signUpButtonView' and method 'onSignUpButtonTap'");
    target.signUpButtonView = view;
    signUpButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind() throw instead of acting on null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameFieldView = null;
    target.passwordFieldView = null;
    target.loginFormView = null;
    target.progressView = null;
    target.resetButtonView = null;
    target.signUpButtonView = null;

    // Detaching the listeners drops the anonymous handlers, each of which captures the activity.
    resetButtonRef.setOnClickListener(null);
    resetButtonRef = null;
    signInButtonRef.setOnClickListener(null);
    signInButtonRef = null;
    signUpButtonRef.setOnClickListener(null);
    signUpButtonRef = null;
  }
}
