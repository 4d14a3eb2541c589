/*
 * Robolectric tests that walk the intro, sign-in, reset, sign-up, log-out, settings, upgrade wall,
 * store, help and account-switch flows through real activities. They check what the screens show,
 * the stored preferences and the cache against the test server and helpers that the base class
 * provides (login, follow, settle, idleUntil, openDrawer, server). freshProcess resets static
 * state before each test and registers a lifecycle callback that records each activity created
 * afterwards, and closeScreens uses that record to unregister Messenger observers. Screens are
 * searched by visible text with find and reached through tapRow, press or tap, and waits are
 * conditions given to idleUntil.
 */
package in.mjg.frontendmasters.screens.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.IntroActivity;
import in.mjg.frontendmasters.screens.SplashActivity;
import in.mjg.frontendmasters.screens.home.HomeActivity;
import in.mjg.frontendmasters.services.BaseService;
import in.mjg.frontendmasters.services.Cache;

import io.intercom.android.sdk.Intercom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs every test at a 1000dp screen height; a RecyclerView only lays out the rows that fit, and
 * find can only reach views that are laid out.
 */
@Config(qualifiers = "h1000dp")
public class AccountJobsTest extends AppTestCase {

    /**
     * Activities created during the current test, added by the callback registered in freshProcess
     * and read by closeScreens after the test.
     */
    private final List<Activity> opened = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    // Statics outlive a test: no user in memory, the wall not yet shown, no screen of an earlier test listening.
    @Before
    public void freshProcess() throws Exception {
        User.setCurrent(null, null);
        // The flag is a private static field, so it is reset by reflection (set with a null
        // instance); if it stayed true, the upgrade wall test could not see the wall open after
        // sign-in.
        Field wall = ContentActivity.class.getDeclaredField("didShowUpgradeWall");
        wall.setAccessible(true);
        wall.set(null, false);
        // Only onActivityCreated records anything; the other callbacks are empty because the
        // interface requires them.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    @After
    public void closeScreens() {
        // Messenger is a singleton, so a screen left registered stays reachable from it after its
        // test; only activities that implement Messenger.Observer are unregistered.
        for (Activity a : opened) if (a instanceof Messenger.Observer) Messenger.getInstance().unregister((Messenger.Observer) a);
    }

    /**
     * setup runs the activity through create, start, post-create, resume and visible before the
     * instance is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text contains the given substring; a view
     * that is not VISIBLE cuts off its whole subtree, so text inside a closed drawer or a GONE row
     * is never matched, and null means no match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The first argument only describes the wait, naming the text and the activity.
     */
    private static void waitFor(Activity activity, String text) {
        idleUntil("\"" + text + "\" on " + activity, () -> find(activity.getWindow().getDecorView(), text) != null);
    }

    private static void drawer(Activity activity, String item) {
        openDrawer(activity);
        tapRow(activity, item);
    }

    /**
     * Counts the files in the cache's directory, found as the parent of the location the cache
     * gives for a dummy key; list() returns null when the directory does not exist, which counts
     * as 0.
     */
    private static int cached() {
        String[] files = Cache.getInstance().getFileLocation("x").getParentFile().list();
        return files == null ? 0 : files.length;
    }

    /** Taps a row of the drawer or of a list: the row that holds the text. */
    private static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails with the searched text as the message when no visible view holds it.
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The loop above climbed to the direct child of the RecyclerView, the row whose click
        // listener handles the tap, so this helper only works for text inside a RecyclerView.
        view.performClick();
        settle();
    }

    /**
     * Clicks the matching view itself, for buttons whose own label holds the text; if the text is
     * missing this throws NullPointerException instead of an assertion failure.
     */
    private static void press(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        settle();
    }

    /**
     * Sets the text without running the looper; the tap that follows does that.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs only the main looper's queued tasks after the click, whereas press and tapRow call
     * settle.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so a later follow on the same activity
     * still sees it.
     */
    private static void waitForStart(Activity activity) {
        idleUntil("a screen started by " + activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /**
     * The password is derived from the username, so "sam" signs in with "sam-pass"; the splash
     * screen then opens Home because a user is stored.
     */
    private HomeActivity home(String username) {
        login(username, username + "-pass");
        HomeActivity home = follow(open(SplashActivity.class), HomeActivity.class);
        settle();
        return home;
    }

    /**
     * A signed-out start goes from splash to the intro, and both Skip on the first slide and Done
     * on the last lead to login and finish the intro.
     */
    @Test
    public void startShowsThreeSlidesWhoseSkipAndDoneOpenLogin() {
        IntroActivity intro = follow(open(SplashActivity.class), IntroActivity.class);
        ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        tap(intro, com.github.paolorotolo.appintro.R.id.skip);
        follow(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());

        // the intro leaves the back stack, so Back from Home after signing in leaves the app
        intro = follow(open(SplashActivity.class), IntroActivity.class);
        ((ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager)).setCurrentItem(2);
        // setCurrentItem(2) selects the last of the three slides; the looper runs before Done is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(intro, com.github.paolorotolo.appintro.R.id.done);
        follow(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());
    }

    /**
     * Signs in through the form and checks the display name in the drawer, then drops the
     * in-memory user and checks that a fresh splash restores it from storage.
     */
    @Test
    public void loginOpensHomeWithTheNameAndARestartKeepsTheStoredUser() {
        IntroActivity intro = follow(open(SplashActivity.class), IntroActivity.class);
        tap(intro, com.github.paolorotolo.appintro.R.id.skip);
        LoginActivity login = follow(intro, LoginActivity.class);
        type(login, R.id.usernameFieldView, "pat");
        type(login, R.id.passwordFieldView, "pat-pass");
        tap(login, R.id.signInButtonView);
        // Sign-in is asynchronous, so the test waits for Home to be requested before following it.
        waitForStart(login);
        HomeActivity home = follow(login, HomeActivity.class);
        // The name sits in the drawer, and find skips hidden views, so the drawer must be open
        // first.
        openDrawer(home);
        assertNotNull(find(home.getWindow().getDecorView(), "Pat Pending"));

        // a new process reads the stored user, settings included
        User.setCurrent(null, null);
        // Splash reaches Home only if it finds a stored user, since the in-memory one was just
        // cleared.
        follow(open(SplashActivity.class), HomeActivity.class);
        assertEquals("Pat Pending", User.getCurrent(null).getDisplayName());
        assertTrue(User.getCurrent(null).hasPendingEmailConfirmation());
    }

    @Test
    public void loginShowsFieldErrorServerMessageAndTheResetDialog() {
        // Three attempts: an empty form, a wrong password, and an account that the server answers
        // with a password update dialog.
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty, the username gets the required-field error and no screen is
        // started.
        tap(login, R.id.signInButtonView);
        assertEquals(login.getString(R.string.error_field_required), login.usernameFieldView.getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.usernameFieldView, "sam");
        type(login, R.id.passwordFieldView, "wrong");
        tap(login, R.id.signInButtonView);
        // The server's message for bad credentials is shown on the login screen itself.
        waitFor(login, "Invalid username or password.");

        type(login, R.id.usernameFieldView, "rita");
        type(login, R.id.passwordFieldView, "rita-pass");
        tap(login, R.id.signInButtonView);
        idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "Update Password"));
        // The positive button of the Update Password dialog requests a reset; the success text
        // appears and the user stays signed out.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(login, "Success. Please check your email");
        assertNull(User.getCurrent(null));
    }

    @Test
    public void resetScreenSendsTheRequestAndLoginTellsTheResult() {
        // What is typed in the username field is carried into the reset screen's email field.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.usernameFieldView, "nobody@example.com");
        tap(login, R.id.resetButtonView);
        ResetActivity reset = follow(login, ResetActivity.class);
        assertEquals("nobody@example.com", reset.emailFieldView.getText().toString());
        tap(reset, R.id.resetButtonView);
        // An unknown e-mail keeps the reset screen open with the server's error.
        waitFor(reset, "No account was found for that e-mail.");

        type(reset, R.id.emailFieldView, "rita@example.com");
        tap(reset, R.id.resetButtonView);
        // A known e-mail finishes the screen with RESULT_OK.
        idleUntil("the reset screen to close", reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Robolectric does not pass results between activities, so the reset result is handed to
        // login by hand, using the reset intent as the request intent.
        shadowOf(login).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        waitFor(login, "Success. Please check your email");
    }

    @Test
    public void signUpRegistersATrialAccount() {
        // An empty form fails on the first name; an e-mail that already has an account shows the
        // server's error; a new e-mail closes the screen.
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.signUpButtonView);
        RegisterActivity register = follow(login, RegisterActivity.class);
        tap(register, R.id.registerButtonView);
        assertEquals(register.getString(R.string.error_field_required), register.firstNameFieldView.getError().toString());

        type(register, R.id.firstNameFieldView, "Nora");
        type(register, R.id.lastNameFieldView, "Neu");
        type(register, R.id.emailFieldView, "sam@example.com");
        type(register, R.id.passwordFieldView, "secret1");
        tap(register, R.id.registerButtonView);
        waitFor(register, "An account with this e-mail already exists.");

        type(register, R.id.emailFieldView, "nora@example.com");
        tap(register, R.id.registerButtonView);
        idleUntil("the sign-up screen to close", register::isFinishing);
        // The server now holds the account, with the display name made of first and last name
        // joined by a space.
        assertEquals("Nora Neu", server.user("nora@example.com").getString("displayName"));
    }

    @Test
    public void logOutFromTheDrawerKeepsOrDeletesTheData() {
        // Cancel keeps the user; keep data signs out but leaves cached files; delete data signs
        // out and empties the cache.
        HomeActivity home = home("sam");
        // Signing in fills the cache, so keeping and deleting can be told apart.
        assertTrue(cached() > 0);
        drawer(home, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButtonView).performClick();
        assertNotNull(User.getCurrent(null));

        drawer(home, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.keepDataButtonView).performClick();
        follow(home, LoginActivity.class);
        assertNull(User.getCurrent(null));
        assertTrue(cached() > 0);

        // A fresh sign-in and Home are needed because the previous log-out closed Home.
        home = home("sam");
        drawer(home, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteDataButtonView).performClick();
        follow(home, LoginActivity.class);
        assertEquals(0, cached());
    }

    @Test
    public void anAnswer401LogsOut() {
        // The server's stored token for the user is changed, so Home's requests are refused and
        // the app signs out on its own and returns to login.
        login("sam", "sam-pass");
        server.user("sam").put("token", "revoked");
        HomeActivity home = follow(open(SplashActivity.class), HomeActivity.class);
        idleUntil("the log-out", () -> User.getCurrent(null) == null);
        follow(home, LoginActivity.class);
    }

    @Test
    public void settingsSwitchesChangeWhatPlayerAndAnnotationsRead() {
        // Each switch reads true under its key before the tap, and tapping its row stores false
        // for that key only; the second key is still true after the first tap.
        HomeActivity home = home("sam");
        drawer(home, "Settings");
        SettingsActivity settings = follow(home, SettingsActivity.class);
        SharedPreferences read = PreferenceManager.getDefaultSharedPreferences(app);
        String autoplay = app.getString(R.string.settings_ui_course_should_autoplay);
        String autoscroll = app.getString(R.string.settings_ui_annotations_should_autoscroll);
        assertTrue(read.getBoolean(autoplay, true));
        tapRow(settings, "Autoplay lessons");
        assertFalse(read.getBoolean(autoplay, true));
        assertTrue(read.getBoolean(autoscroll, true));
        tapRow(settings, "Follow annotations while playing");
        assertFalse(read.getBoolean(autoscroll, true));
    }

    @Test
    public void upgradeWallShowsOncePerSignInDismissibleFor299Only() {
        // The first account gets the wall right after Home opens, with a close button that
        // finishes it.
        HomeActivity home = home("eve");
        waitForStart(home);
        UpgradeWallActivity wall = follow(home, UpgradeWallActivity.class);
        assertEquals(View.VISIBLE, wall.closeButtonView.getVisibility());
        tap(wall, R.id.closeButtonView);
        assertTrue(wall.isFinishing());

        // Within the same sign-in, opening the store does not bring the wall back: neither store
        // nor home starts another screen.
        drawer(home, "Subscribe");
        StoreActivity store = follow(home, StoreActivity.class);
        waitFor(store, "Subscription (Monthly) expired on:");
        settle();
        assertNull(shadowOf(store).peekNextStartedActivity());
        assertNull(shadowOf(home).peekNextStartedActivity());

        drawer(home, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.keepDataButtonView).performClick();
        // After log-out, a sign-in with another account shows the wall again; this wall has no
        // close button, Back does not finish it, and upgrade opens a store offering Subscribe
        // without any subscription row.
        home = home("bob");
        waitForStart(home);
        wall = follow(home, UpgradeWallActivity.class);
        assertEquals(View.GONE, wall.closeButtonView.getVisibility());
        wall.onBackPressed();
        assertFalse(wall.isFinishing());
        tap(wall, R.id.upgradeButtonView);
        store = follow(wall, StoreActivity.class);
        waitFor(store, "Refresh subscription");
        assertNotNull(find(store.getWindow().getDecorView(), "Subscribe"));
        assertNull(find(store.getWindow().getDecorView(), "Subscription ("));
    }

    @Test
    public void storeRowsFollowTheUserAndPurchaseOpensTheJoinPage() {
        // Subscribe opens a VIEW intent whose path is /join.
        HomeActivity home = home("sam");
        drawer(home, "Subscribe");
        StoreActivity store = follow(home, StoreActivity.class);
        waitFor(store, "Refresh subscription");
        press(store, "Subscribe");
        Intent join = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("/join", join.getData().getPath());

        // paid on the web, then Restore re-reads the user
        JSONObject sam = server.user("sam");
        // The server's copy of the user is edited in place; Refresh re-reads it, and the row
        // switches from renews to expires when only the status changes.
        sam.put("status", 1);
        sam.put("subscription", JSON.parseObject("{\"subscriptionExpiration\": \"2100-01-02T00:00:00Z\", \"subscriptionLevelName\": \"Yearly\"}"));
        press(store, "Refresh subscription");
        waitFor(store, "Current subscription (Yearly) renews on:");
        // With a current subscription, the Subscribe row is gone.
        assertNull(find(store.getWindow().getDecorView(), "Subscribe"));

        sam.put("status", 3);
        press(store, "Refresh subscription");
        waitFor(store, "Current subscription (Yearly) expires on:");
    }

    @Test
    public void helpOpensTheMessenger() {
        // The help row in the drawer opens the messenger once, as counted by the client.
        HomeActivity home = home("sam");
        drawer(home, "Help");
        assertEquals(1, Intercom.client().getMessengerDisplayCount());
    }

    @Test
    public void loginOfAnotherAccountDropsThePreviousUsersDataOnly() {
        // The first account's probe goes through BaseService.getPreferences, while the second
        // account's file is written directly by name before that account signs in.
        login("sam", "sam-pass");
        BaseService.getPreferences(app).edit().putString("probe", "sam").commit();
        app.getSharedPreferences(app.getPackageName() + ".store.102", 0).edit().putString("probe", "nina").commit();
        login("nina", "nina-pass");
        // After the switch, the file checked by name holds no probe, while getPreferences returns
        // the second account's value, so only the previous account's data is dropped.
        assertNull(app.getSharedPreferences(app.getPackageName() + ".store.101", 0).getString("probe", null));
        assertEquals("nina", BaseService.getPreferences(app).getString("probe", null));
    }
}
