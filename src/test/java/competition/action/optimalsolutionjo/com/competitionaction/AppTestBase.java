package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.ProfileFragment;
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

    /** Runs the steps with the local server unreachable (the proxy pointed at a closed port), as with no network. */
    public static void offline(Runnable steps) {
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        try {
            System.setProperty("http.proxyPort", "1");
            System.setProperty("https.proxyPort", "1");
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** Runs the steps with the local server answering every request to host with status and body alone. */
    public static void answering(String host, int status, String body, Runnable steps) {
        System.setProperty("localserver.reply." + host, status + " " + body);
        try {
            steps.run();
        } finally {
            System.clearProperty("localserver.reply." + host);
        }
    }

    /** Whether the dialog shown last (a loading dialog, say) is off the screen. */
    public static boolean dialogGone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    /** Whether no dialog that the app has shown is still on the screen. */
    public static boolean noDialog() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** Runs the steps, then waits until no dialog shows and a toast says the network failed. */
    public static void netError(Runnable steps) {
        ShadowToast.reset();
        steps.run();
        String neterr = RuntimeEnvironment.getApplication().getString(R.string.neterr_msg);
        waitFor(() -> noDialog() && neterr.equals(toast()));
    }

    /** Runs the steps with no network (see offline) and waits for the network error, as netError does. */
    public static void failsOffline(Runnable steps) {
        offline(() -> netError(steps));
    }

    /** Runs the steps, then the looper until the app's request whose URL holds part has been answered. */
    public static void answered(String part, Runnable steps) throws Exception {
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        boolean[] done = {false};
        ((RequestQueue) queue.get(AppSingleton.getInstance(RuntimeEnvironment.getApplication())))
                .addRequestFinishedListener(r -> done[0] |= r.getUrl().contains(part));
        steps.run();
        waitFor(() -> done[0]);
    }

    /** Runs the main looper for a while, so that requests in flight come back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Launches SplashActivity (with a tapped notification's extras, if any), waits for the MainActivity it starts, and starts that. */
    public static MainActivity startApp(String... extras) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int k = 0; k < extras.length; k += 2) launch.putExtra(extras[k], extras[k + 1]);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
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

    /** Registers a new customer on the local server, signs in as them the way LoginActivity does, and returns the id. */
    public static String signInNew() throws Exception {
        String m = "9627" + (10000000 + new Random().nextInt(89999999));
        String id = shop("index/register?firstname=Test&lastname=User&email=" + m + "@example.com&mobile=" + m
                + "&password=pw&confirmation=pw").getString("customer_id");
        signIn(id, "Test User", m + "@example.com", "pw", m);
        return id;
    }

    /** A POST to the local server through the run's proxy (for what others do meanwhile, or to read its state back). */
    public static JSONObject server(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A call of the shop's appdata API, parameters in the query string as the app sends them. */
    public static JSONObject shop(String call) throws Exception {
        return server("https://shop.example/index.php/en/appdata/" + call);
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont);
    }

    /** Taps a drawer item. */
    public static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
    }

    /** Opens the profile from the drawer and taps its row i. */
    public static void profileRow(MainActivity main, int i) {
        nav(main, R.id.nav_profile);
        waitFor(() -> shown(main) instanceof ProfileFragment);
        RecyclerView rows = main.findViewById(R.id.recProfile);
        waitFor(() -> rows.getAdapter() != null);
        rows.scrollToPosition(i);
        waitFor(() -> rows.findViewHolderForAdapterPosition(i) != null);
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.profItem).performClick();
    }

    /** Lays the list out and returns the row at i. */
    public static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
