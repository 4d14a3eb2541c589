/*
 * Shows a toolbar with an Up arrow and hosts a preference fragment built from the preferences XML
 * resource.
 */
package in.mjg.frontendmasters.screens.account;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import in.mjg.frontendmasters.R;

/**
 * Settings screen: the default shared preferences that the course player and the annotations list
 * read, shown as switches.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarView));
        // getSupportActionBar() is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainerView, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, returning to whichever screen opened settings.
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences resource defines the keys and switches; rootKey is passed through
            // unchanged.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
