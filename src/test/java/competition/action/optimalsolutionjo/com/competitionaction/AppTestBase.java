package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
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

    /**
     * Ends the test's Volley queue as the end of a process would: what is still in flight is cancelled, so
     * that no reply reaches the next test's looper, and the next test starts a fresh AppSingleton (the
     * static one would outlive Robolectric's reset, with its ImageLoader batches dropped).
     */
    @After
    public void dropVolley() throws Exception {
        Field instance = AppSingleton.class.getDeclaredField("mAppSingletonInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(instance.get(null));
            requests.cancelAll(request -> true);
            requests.stop();
        }
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, for up to forty seconds, with its clock kept
     * moving, so that posts delayed on it (Volley's ImageLoader batches its replies) run.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
