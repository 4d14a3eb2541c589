/*
 * Shows a subscribe prompt whose upgrade button opens StoreActivity, with the caller deciding
 * through an intent flag whether the user can leave it.
 */
package in.mjg.frontendmasters.screens.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;

/**
 * Asks the user to subscribe. ContentActivity opens it with the "dismissible" extra; without it
 * the close button is hidden and Back does not leave.
 */
public class UpgradeWallActivity extends AppCompatActivity {
    @BindView(R.id.closeButtonView) View closeButtonView;

    /**
     * Read once in onCreate and consulted by onBackPressed.
     */
    private boolean dismissible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_wall);
        ButterKnife.bind(this);

        // A missing extra reads as false, so the wall blocks unless the caller opts in.
        dismissible = getIntent().getBooleanExtra("dismissible", false);
        closeButtonView.setVisibility(dismissible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When not dismissible, Back is swallowed and the screen stays.
        if (dismissible) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.closeButtonView)
    void handleCloseButtonView() {
        finish();
    }

    @OnClick(R.id.upgradeButtonView)
    void handleUpgradeButtonView() {
        // The wall is not finished, so returning from the store lands back here.
        startActivity(new Intent(this, StoreActivity.class));
    }
}
