/*
 * Shows a three-slide introduction and then hands off to the login screen. Each slide uses the
 * launch icon on the primary color. The Skip and Done buttons both start LoginActivity and finish
 * this activity, so Back from login does not return to the intro.
 */
package in.mjg.frontendmasters.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.account.LoginActivity;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default slides: title, description, image and background color
        addSlide(AppIntroFragment.newInstance("title 1", "description 1", R.drawable.launch_icon, getResources().getColor(R.color.colorPrimary)));
        addSlide(AppIntroFragment.newInstance("title 2", "description 2", R.drawable.launch_icon, getResources().getColor(R.color.colorPrimary)));
        addSlide(AppIntroFragment.newInstance("title 3", "description 3", R.drawable.launch_icon, getResources().getColor(R.color.colorPrimary)));

        // Enabling both lets the user leave from any slide, either at once with Skip or by
        // stepping through to Done.
        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        // The Done and Skip handlers are identical, so finishing and skipping lead to the same
        // place.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
