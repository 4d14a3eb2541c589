package in.mjg.frontendmasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.models.User;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
    }

    /**
     * Static state outlives a test under Robolectric, while a new test is a new process: no user in
     * memory, no upgrade wall shown yet.
     */
    @After
    public void endProcess() throws Exception {
        User.setCurrent(null, null);
        reset(ContentActivity.class, null, "didShowUpgradeWall", false);
    }

    private static void reset(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds: network answers arrive on other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
}
