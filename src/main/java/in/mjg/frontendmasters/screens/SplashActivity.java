/*
 * Routes the launch to one of two screens by whether a current user is stored, then removes itself
 * from the back stack.
 */
package in.mjg.frontendmasters.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.home.HomeActivity;

/**
 * Launcher. Opens HomeActivity when a user is stored, IntroActivity otherwise, and finishes.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class next = (User.getCurrent(this) != null) ? HomeActivity.class : IntroActivity.class;
        startActivity(new Intent(this, next));
        // Finishing keeps Back from returning to this screen, which has no content of its own.
        finish();
    }
}
