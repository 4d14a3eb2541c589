package in.mjg.frontendmasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.mediarouter.media.MediaRouter;

import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.SplashActivity;
import in.mjg.frontendmasters.screens.home.HomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the tests: one stub server per JVM, the app pointed at it before services/Api loads,
 * fresh server state for each test, and helpers that follow the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.shared();
        System.setProperty("api.base.url", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
        // The support media router outlives a test; the framework router it calls into is made anew for each.
        RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /**
     * Static state outlives a test under Robolectric, while a new test is a new process: no user in
     * memory, no screens listening for messages (only the process-wide services stay), no upgrade
     * wall shown yet, no media router, no snackbar of an old screen holding the queue. What the
     * test left posted runs first (e.g. ButterKnife's re-enabling of clicks).
     */
    @After
    public void endProcess() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        listeners().removeIf(observer -> !observer.getClass().getPackage().getName().endsWith(".services"));
        User.setCurrent(null, null);
        reset(ContentActivity.class, null, "didShowUpgradeWall", false);
        reset(MediaRouter.class, null, "sGlobal", null);
        reset(Class.forName("com.google.android.material.snackbar.SnackbarManager"), null, "snackbarManager", null);
    }

    /** What listens to the Messenger now. */
    public static Set<?> listeners() throws Exception {
        Field observers = Messenger.class.getDeclaredField("observers");
        observers.setAccessible(true);
        return ((Map<?, ?>) observers.get(Messenger.getInstance())).keySet();
    }

    private static void reset(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds: network answers arrive on other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending network work settle for a moment and runs what it posted. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that `from` started last, as Android would, and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the app's own User.login, as LoginActivity does. */
    public static User login(String username, String password) {
        final User[] user = new User[1];
        User.login(username, password, RuntimeEnvironment.getApplication()).done(result -> user[0] = User.getCurrent(null));
        idleUntil("login of " + username, () -> user[0] != null);
        return user[0];
    }

    /** The views the user can see on the activity's window, in layout order. */
    public static List<View> visible(Activity activity) {
        List<View> views = new ArrayList<>();
        visit(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void visit(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) visit(((ViewGroup) view).getChildAt(i), views);
    }

    /** The views of the type under root, root included, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The texts the user can see on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return visible(activity).stream().filter(v -> v instanceof TextView && ((TextView) v).length() > 0)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /** Logs the user in, starts the launcher, follows it to the home screen and opens its drawer. */
    public static Activity launch(String user) {
        login(user, user + "-pass");
        Activity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        openDrawer(home);
        return home;
    }

    /** Opens the navigation drawer, as its toolbar button does. */
    public static void openDrawer(Activity activity) {
        ((DrawerLayout) visible(activity).stream().filter(v -> v instanceof DrawerLayout).findFirst().get()).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible text as a user would: clicks its nearest clickable view. */
    public static void tap(Activity activity, String text) {
        View view = visible(activity).stream().filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                .findFirst().orElseThrow(() -> new AssertionError("no visible \"" + text + "\""));
        while (!view.isClickable()) view = (View) view.getParent();
        tap(view);
    }

    /** Clicks the view and runs what the click posted (ButterKnife re-enables its clicks by a post). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
