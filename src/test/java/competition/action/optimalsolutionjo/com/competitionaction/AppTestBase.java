package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the local server once per JVM, and runs the app the way its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("localserver.started") == null) {
            LocalServer.start(Integer.getInteger("http.proxyPort"));
            System.setProperty("localserver.started", "yes");
        }
    }

    /** Runs the main looper until the condition holds, for up to thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, so that requests in flight come back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Launches SplashActivity, waits for the MainActivity it starts, and starts that. */
    public static MainActivity startApp() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Starts MainActivity as the splash screen does. */
    public static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores a seeded user of stubs/data.json the way LoginActivity stores a signed-in user. */
    public static void signIn(String customerId, String username, String email, String password, String mobile) {
        Map<String, String> user = new HashMap<>();
        user.put("customer_id", customerId);
        user.put("username", username);
        user.put("email", email);
        user.put("password", password);
        user.put("mobile", mobile);
        new DBConHelper(RuntimeEnvironment.getApplication()).insertUser(user);
    }

    /** Signs in as Sami (customer 1, with wallet credit and an auction code). */
    public static void signInSami() {
        signIn("1", "Sami Haddad", "sami@example.com", "123456", "962791234567");
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont);
    }
}
