/*
 * Validates four required sign-up fields, then swaps the form for a progress view while
 * User.register runs as a jdeferred promise. Success closes the screen; failure brings the form
 * back and shows a red snackbar that stays up, with the server's text when the error is an
 * Api.ApiException with a non-blank message.
 */
package in.mjg.frontendmasters.screens.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.services.Api;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;

/**
 * Sign-up screen. Sends the form to User.register and on success returns to the login screen
 * beneath it.
 */
public class RegisterActivity extends AppCompatActivity {
    @BindView(R.id.firstNameFieldView) EditText firstNameFieldView;
    @BindView(R.id.lastNameFieldView) EditText lastNameFieldView;
    @BindView(R.id.emailFieldView) EditText emailFieldView;
    @BindView(R.id.passwordFieldView) EditText passwordFieldView;
    @BindView(R.id.registerFormView) View registerFormView;
    @BindView(R.id.progressView) View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.registerButtonView)
    void onRegisterButtonTap() {
        // Fields are checked from the last to the first, so focus lands on the first empty one.
        EditText[] fields = {passwordFieldView, emailFieldView, lastNameFieldView, firstNameFieldView};
        EditText focusView = null;
        for (EditText field : fields) {
            // Each field's old error is cleared and every empty one is marked, so all missing
            // entries show at once.
            field.setError(null);
            // Only zero length counts as empty; a field of spaces passes and is sent.
            if (TextUtils.isEmpty(field.getText())) {
                field.setError(getString(R.string.error_field_required));
                focusView = field;
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        // Only the failure path restores the form, since success finishes the screen.
        showProgress(true);
        User.register(firstNameFieldView.getText().toString(), lastNameFieldView.getText().toString(),
                emailFieldView.getText().toString(), passwordFieldView.getText().toString(), this).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                finish();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                showProgress(false);

                // Example: any error that is not an ApiException, or one with a blank message,
                // keeps this default text.
                String message = "Failed to sign up. Please try again.";
                if (error instanceof Api.ApiException && StringUtils.isNotBlank(((Api.ApiException) error).getMessage())) {
                    message = ((Api.ApiException) error).getMessage();
                }
                showError(message);
            }
        });
    }

    private void showProgress(boolean show) {
        // Form and progress are always set to opposite visibilities.
        registerFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showError(String text) {
        // LENGTH_INDEFINITE keeps the error up until Dismiss is tapped or another snackbar
        // replaces it.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override public void onClick(View view) { snackbar.dismiss(); }
        }).show();
    }
}
