/*
 * Sends a reset request for one required e-mail address through User.reset, swapping the form for
 * a progress view while the promise is pending. Failure restores the form and shows a red,
 * dismissible snackbar, using the ApiException's text when it is non-blank and a default line
 * otherwise.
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
 * Password reset screen. The e-mail comes prefilled from LoginActivity; on success the result is
 * RESULT_OK and LoginActivity shows the follow-up info.
 */
public class ResetActivity extends AppCompatActivity {
    /**
     * Intent extra key under which the caller passes the address to prefill.
     */
    public static final String ARGUMENT_EMAIL = "email";

    @BindView(R.id.emailFieldView) EditText emailFieldView;
    @BindView(R.id.resetFormView) View resetFormView;
    @BindView(R.id.progressView) View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        ButterKnife.bind(this);

        // With no extra, getStringExtra returns null and the field is left empty.
        emailFieldView.setText(getIntent().getStringExtra(ARGUMENT_EMAIL));
    }

    @OnClick(R.id.resetButtonView)
    void onResetButtonTap() {
        // The previous error is cleared first so a corrected field loses its mark.
        emailFieldView.setError(null);
        String email = emailFieldView.getText().toString();

        // Only emptiness is checked here; the address format is left to the server.
        if (TextUtils.isEmpty(email)) {
            emailFieldView.setError(getString(R.string.error_field_required));
            emailFieldView.requestFocus();
            return;
        }

        showProgress(true);
        User.reset(email, this).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // setResult must come before finish() for the calling screen to receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                showProgress(false);

                // Example: a non-Api error or a blank server message leaves this default text.
                String message = "Failed to reset password. Please try again.";
                if (error instanceof Api.ApiException && StringUtils.isNotBlank(((Api.ApiException) error).getMessage())) {
                    message = ((Api.ApiException) error).getMessage();
                }
                showError(message);
            }
        });
    }

    private void showProgress(boolean show) {
        // Form and progress always take opposite visibilities.
        resetFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showError(String text) {
        // LENGTH_INDEFINITE keeps the message until Dismiss is tapped or another snackbar replaces
        // it.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override public void onClick(View view) { snackbar.dismiss(); }
        }).show();
    }
}
