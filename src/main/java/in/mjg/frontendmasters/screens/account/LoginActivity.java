/*
 * Signs a user in with username and password, and offers password reset and sign-up routes.
 * attemptLogin validates the fields, hides the keyboard, swaps the form for a progress view and
 * calls User.login. Success opens HomeActivity and finishes this screen. Failures are shown in an
 * indefinite Snackbar or, for code 499, in a dialog that leads to reset(). The reset button opens
 * ResetActivity for a result, whereas reset() requests the reset in place. The snackbar field
 * holds the latest message so a layout listener can dismiss it when the soft keyboard opens.
 */
package in.mjg.frontendmasters.screens.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.home.HomeActivity;
import in.mjg.frontendmasters.services.Api;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code for ResetActivity, matched in onActivityResult.
     */
    private static int ACTIVITY_RESET = 1;

    // UI references.
    @BindView(R.id.usernameFieldView) AutoCompleteTextView usernameFieldView;
    @BindView(R.id.passwordFieldView) EditText passwordFieldView;
    @BindView(R.id.loginFormView) View loginFormView;
    @BindView(R.id.progressView) View progressView;
    @BindView(R.id.resetButtonView) View resetButtonView;
    @BindView(R.id.signUpButtonView) View signUpButtonView;

    /**
     * Latest Snackbar from showError or showInfo; set to null once the keyboard listener has
     * dismissed it.
     */
    private Snackbar snackbar;

    /**
     * Clears old errors first so only current problems show. When several fields fail, focus lands
     * on the last one checked, which is the username.
     */
    private void attemptLogin() {
        usernameFieldView.setError(null);
        passwordFieldView.setError(null);

        String username = usernameFieldView.getText().toString();
        String password = passwordFieldView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty password is not rejected here; only a non-empty password goes through
        // isPasswordValid.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordFieldView.setError(getString(R.string.error_invalid_password));
            focusView = passwordFieldView;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            usernameFieldView.setError(getString(R.string.error_field_required));
            focusView = usernameFieldView;
            cancel = true;
        } else if (!isUsernameValid(username)) {
            usernameFieldView.setError(getString(R.string.error_invalid_username));
            focusView = usernameFieldView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, since each branch that sets cancel also
        // sets it.
        if (cancel) {
            focusView.requestFocus();
            return;
        }

        dismissKeyboard();
        showProgress(true);
        // On success the form is not restored, since the activity finishes.
        User.login(username, password, this).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                showProgress(false);

                if (error instanceof Api.ApiException) {
                    Api.ApiException e = (Api.ApiException) error;
                    // 404 shows the server's message as is, and 499 asks for a password reset
                    // instead of showing text. Any other code, or a non-API error, gets the
                    // generic message below.
                    if (e.getCode() == 404) {
                        String message = e.getMessage();
                        showError(message);
                        return;
                    } else if (e.getCode() == 499) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Update Password")
                                .setMessage("To protect your account, a password reset is required. Tap Reset to continue.")
                                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs reset() with whatever username is in the field at
                                        // that moment, which validates it again.
                                        reset();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        return;
                    }
                }

                showError("Failed to login. Please try again.");
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {

            }
        });
    }
    /**
     * There is nothing to hide when no view has focus.
     */
    private void dismissKeyboard() {
        View view = getWindow().getCurrentFocus();
        if (view == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Both checks accept any non-empty string, e.g. "a" passes and "" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    private boolean isUsernameValid(String username) {
        return username.length() > 0;
    }

    /**
     * Uses the same username checks as attemptLogin, but ignores the password field and leaves its
     * error as it is.
     */
    private void reset() {
        usernameFieldView.setError(null);

        String username = usernameFieldView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(username)) {
            usernameFieldView.setError(getString(R.string.error_field_required));
            focusView = usernameFieldView;
            cancel = true;
        } else if (!isUsernameValid(username)) {
            usernameFieldView.setError(getString(R.string.error_invalid_username));
            focusView = usernameFieldView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }

        dismissKeyboard();
        showProgress(true);

        // Unlike login, both outcomes restore the form. A failure shows the API's own message when
        // the error is an ApiException.
        User.reset(username, this).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                showProgress(false);
                showInfo("Success. Please check your email and follow the instructions.");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                showProgress(false);

                String message = "Failed to reset password. Please try again.";
                if (error instanceof Api.ApiException) {
                    message = ((Api.ApiException) error).getMessage();
                }
                showError(message);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {

            }
        });
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Where view property animations exist, visibility is set at once and set again when each
        // fade ends; older levels only toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from ResetActivity shows the confirmation; cancelling shows nothing.
        if (requestCode == ACTIVITY_RESET && resultCode == RESULT_OK) {
            showInfo("Success. Please check your email and follow the instructions.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        passwordFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the hardware Enter key as well as the keyboard's Done action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginFormView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // If no snackbar is shown, ignore
                if (snackbar == null) return;

                Rect r = new Rect();
                loginFormView.getWindowVisibleDisplayFrame(r);
                int screenHeight = loginFormView.getRootView().getHeight();
                // r.bottom is the bottom of the visible area, so the height below it is taken as
                // the keyboard.
                int keypadHeight = screenHeight - r.bottom;

                // Dismiss the Snackbar when the keyboard slides upwards.
                if (keypadHeight > screenHeight * 0.15) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }
        });
    }

    @OnClick(R.id.resetButtonView)
    void onResetButtonTap() {
        Intent intent = new Intent(LoginActivity.this, ResetActivity.class);
        // Appending an empty string turns the Editable into a String; the username is passed under
        // the email argument.
        intent.putExtra(ResetActivity.ARGUMENT_EMAIL, usernameFieldView.getText() + "");
        startActivityForResult(intent, ACTIVITY_RESET);
    }

    @OnClick(R.id.signInButtonView)
    void onSignInButtonTap() {
        attemptLogin();
    }

    @OnClick(R.id.signUpButtonView)
    void onSignUpButtonTap() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces the snackbar field with a new indefinite Snackbar in red, which stays until Dismiss
     * is tapped or the keyboard opens.
     */
    public void showError(String text) {
        snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override public void onClick(View view) { snackbar.dismiss(); }
        }).show();
    }

    /**
     * Same as showError but with white text, used here for success messages.
     */
    public void showInfo(String text) {
        snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override public void onClick(View view) { snackbar.dismiss(); }
        }).show();
    }
}
