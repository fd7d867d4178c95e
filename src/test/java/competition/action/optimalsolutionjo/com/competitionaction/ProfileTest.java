/*
 * Drives the profile area of MainActivity under Robolectric through the views a user taps: the
 * drawer's profile screen, the user-data form, wallet, wallet history, points, settings, about and
 * follow screens. The helpers at the top build the entry paths. profile() signs in a fixed user
 * and calls profileOf(), which opens the main activity, navigates to the profile and waits for its
 * fragment and for the loading dialogs to clear. row() then taps a profile entry by position, and
 * open() waits for the expected fragment. Assertions read both the views and the local store
 * through DBConHelper, so several waits pass only once server replies have reached that store.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.*;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Waits until the shown fragment is an instance of the requested class, then returns it typed,
     * so callers can assert the screen and use it. The cast relies on the fragment not changing
     * between the wait and the second shown() call.
     */
    static <T extends Fragment> T open(MainActivity main, Class<T> type) {
        waitFor(() -> type.isInstance(shown(main)));
        return type.cast(shown(main));
    }

    /**
     * Signs in first so that the profile opened by profileOf finds a stored user. Tests that need
     * a different user call signIn themselves and then profileOf directly.
     */
    static MainActivity profile() {
        signInSami();
        return profileOf();
    }

    /** Opens the profile and waits for its loads, as a user must: their loading dialogs stand over the screen. */
    static MainActivity profileOf() {
        MainActivity main = openMain();
        nav(main, R.id.nav_profile);
        open(main, ProfileFragment.class);
        waitFor(AppTestBase::noDialog);
        return main;
    }

    /**
     * Scrolls before looking up the holder because RecyclerView only binds positions near the
     * screen; without the scroll, findViewHolderForAdapterPosition stays null for far rows and the
     * wait never ends. The click goes to the profItem view inside the row, not to the row root.
     */
    static void row(MainActivity main, int i) {
        RecyclerView r = main.findViewById(R.id.recProfile);
        r.scrollToPosition(i);
        waitFor(() -> r.findViewHolderForAdapterPosition(i) != null);
        r.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.profItem).performClick();
    }

    /** Job 1: the drawer's Profile shows the stored user, the wallet and points from the server, and each row opens its screen. */
    @Test
    public void profileShowsUserWalletPointsAndRows() {
        MainActivity main = profile();
        assertEquals("Sami Haddad", text(main, R.id.profileHeadNmae));
        assertEquals("sami@example.com", text(main, R.id.profileHeadTitle));
        // Wallet and points are filled from server replies, so their text is read only after both
        // views turn visible.
        TextView wallet = main.findViewById(R.id.prfWallet), points = main.findViewById(R.id.prfPoint);
        waitFor(() -> wallet.getVisibility() == View.VISIBLE && points.getVisibility() == View.VISIBLE);
        // The amount must have exactly two decimals and no space before the currency, e.g. a
        // balance of 12.5 must read "Wallet: 12.50JOD"; the message passed to assertTrue shows the
        // actual text on failure.
        assertTrue(wallet.getText().toString(), wallet.getText().toString().matches("Wallet: \\d+\\.\\d\\dJOD"));
        assertTrue(points.getText().toString(), points.getText().toString().matches("Points: \\d+"));
        // The order must match the profile list positions 0 to 7, since row(main, i) taps position
        // i. Other tests rely on the same order: row 0 is the user data form, row 4 is settings
        // and row 7 is the wallet history.
        Class<?>[] screens = {UserDataFragment.class, MyAuctionsFragment.class, CartFragment.class, OrderListFragment.class,
                SettingFragment.class, AddAdvFragment.class, MyAdvFragment.class, WalletHistoryFragment.class};
        for (int i = 0; i < screens.length; i++) {
            row(main, i);
            open(main, screens[i].asSubclass(Fragment.class));
            settle(1000); // as a user looks at the screen before going back, its replies come in
            // popBackStack is asynchronous; the following open() waits until the profile is on top
            // again before the next row is tapped.
            main.getSupportFragmentManager().popBackStack();
            open(main, ProfileFragment.class);
        }
    }

    /**
     * Builds a new helper and reads the store on each call, so inside a waitFor lambda every poll
     * sees the latest stored user.
     */
    static Map<String, String> user() {
        return new DBConHelper(RuntimeEnvironment.getApplication()).getUser();
    }

    /**
     * Sets the text directly, with no key events, which is enough for code that reads the field
     * when the button is tapped.
     */
    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    static void update(MainActivity main) {
        // Clears earlier toasts so that a later wait on getTextOfLatestToast can only be satisfied
        // by a toast from this click.
        ShadowToast.reset();
        main.findViewById(R.id.updateBtn).performClick();
    }

    static MainActivity userData() {
        MainActivity main = profile();
        // Position 0 of the profile list is the user data form.
        row(main, 0);
        open(main, UserDataFragment.class);
        return main;
    }

    /** Job 2: user data comes prefilled; update stores the edited profile on the server and the stored user follows it. */
    @Test
    public void userDataUpdatesProfile() {
        MainActivity main = userData();
        assertEquals("Sami", text(main, R.id.fNameOt));
        assertEquals("Haddad", text(main, R.id.lNameOt));
        assertEquals("sami@example.com", text(main, R.id.emailOt));
        // The mobile is stored with its country prefix and no plus sign.
        assertEquals("962791234567", text(main, R.id.mobilOt));
        type(main, R.id.fNameOt, "Samir");
        update(main);
        // The stored username is the first and last name joined by a space, so it changes only
        // after the server accepts the edit and the app writes the reply back.
        waitFor(() -> "Samir Haddad".equals(user().get("username")));
        assertEquals("962791234567", user().get("mobile"));
        // Restores the first name, because other tests read the same stored user and expect the
        // original full name.
        type(main, R.id.fNameOt, "Sami");
        update(main);
        waitFor(() -> "Sami Haddad".equals(user().get("username")));
    }

    /** Job 2: a new password is changed on the server (the second change only passes with it) and its message shown. */
    @Test
    public void userDataChangesPassword() {
        MainActivity main = userData();
        // Each pass must see both the success toast and the stored password equal to the typed
        // value before the next pass types again.
        for (String pass : new String[]{"abcdef", "123456"}) {
            type(main, R.id.ps1Qt, pass);
            type(main, R.id.ps2Qt, pass);
            update(main);
            waitFor(() -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()) && pass.equals(user().get("password")));
        }
    }

    /** Job 2: a confirmation that differs shows not_match_msg and sends nothing; the seller button opens the browser. */
    @Test
    public void userDataMismatchAndSellerPage() {
        MainActivity main = userData();
        type(main, R.id.fNameOt, "Other");
        type(main, R.id.ps1Qt, "abcdef");
        type(main, R.id.ps2Qt, "abcdeg");
        update(main);
        // Checked with no wait: the mismatch toast appears during the click itself, before
        // anything could be sent.
        assertEquals(main.getString(R.string.not_match_msg), ShadowToast.getTextOfLatestToast());
        // Gives any request that was sent by mistake time to come back before the unchanged
        // username is checked.
        settle(500);
        assertEquals("Sami Haddad", user().get("username"));
        main.findViewById(R.id.beSalBtn).performClick();
        // Robolectric records started activities on the shadow, so the seller button's browser
        // intent can be read without leaving the test.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://store.example/index.php/en/customer/account/login/id/1", web.getDataString());
    }

    /**
     * Fills both password fields with the same value. An empty string clears them, which lets a
     * later update submit a profile edit with no password change.
     */
    static void passwords(MainActivity main, String pass) {
        type(main, R.id.ps1Qt, pass);
        type(main, R.id.ps2Qt, pass);
    }

    /**
     * Job 2, for a customer without a last name who chose Arabic: the form is prefilled; a new password the
     * server refuses (changed on the web meanwhile) is not stored, nor is the language lost; a refused profile
     * and no server close the dialogs; a reply after the user left does no harm.
     */
    @Test
    public void userDataRefusedOrNoServer() throws Exception {
        // nextInt(89999999) yields 0 to 89999998, so the suffix lies between 10000000 and 99999998
        // and always has eight digits. The mobile is therefore "9627" plus eight digits, twelve in
        // all like the seeded mobile, and each run registers a new customer with it.
        String m = "9627" + (10000000 + new Random().nextInt(89999999));
        // Registers through the shop helper with an empty last name and takes the new customer id
        // from the reply.
        String id = shop("index/register?firstname=Omar&lastname=&email=" + m + "@example.com&mobile=" + m
                + "&password=pw&confirmation=pw").getString("customer_id");
        // The display name ends with a space, the form a first name takes when joined to an empty
        // last name.
        signIn(id, "Omar ", m + "@example.com", "pw", m);
        // Stores the Arabic choice before the profile opens, so it can be checked after the
        // refused password change.
        new DBConHelper(RuntimeEnvironment.getApplication()).insertLang(Collections.singletonMap("lang_name", "ar"));
        // Changes the password on the server behind the app, so the stored "pw" no longer matches
        // and the app's change request is refused.
        shop("index/changepassword?customer_id=" + id + "&currpass=pw&newpass=web&confirmpass=web");
        MainActivity main = profileOf();
        row(main, 0);
        open(main, UserDataFragment.class);
        assertEquals(m + "@example.com", text(main, R.id.emailOt));
        assertEquals(m, text(main, R.id.mobilOt));
        passwords(main, "abcdef");
        update(main);
        waitFor(() -> "Your current password is not correct".equals(toast()) && noDialog());
        assertEquals("pw", user().get("password"));
        assertEquals("ar", new DBConHelper(main).getLang().get("lang_name"));

        passwords(main, "");
        // The email belongs to another account, so this profile submission is expected to fail;
        // the test only waits for the dialog to close.
        type(main, R.id.emailOt, "sami@example.com");
        update(main);
        waitFor(AppTestBase::noDialog);

        passwords(main, "abcdef");
        // Same new password, submitted while the network is failing.
        failsOffline(() -> update(main));

        // Pops back right after the click, so the changepassword reply arrives after the form is
        // gone.
        answered("changepassword", () -> {
            update(main);
            main.getSupportFragmentManager().popBackStack();
        });
    }

    /** Job 3: the wallet amount opens WalletFragment with the amount; buy lists store credit (57), and adding one to the cart marks the wallet. */
    @Test
    public void walletBuysStoreCredit() {
        // A second seeded user; the wallet flow adds to this user's cart rather than the first
        // user's.
        signIn("2", "Lina Khalil", "lina@example.com", "654321", "962781234567");
        MainActivity main = profileOf();
        TextView wallet = main.findViewById(R.id.prfWallet);
        waitFor(() -> wallet.getVisibility() == View.VISIBLE);
        wallet.performClick();
        open(main, WalletFragment.class);
        // Unlike the profile line, this message has a space before the currency and also requires
        // two decimals.
        assertTrue(text(main, R.id.walletTx), text(main, R.id.walletTx).matches("Your wallet balance is \\d+\\.\\d\\d JOD"));
        main.findViewById(R.id.buyWallet).performClick();
        open(main, TabsFragment.class);
        // Buying credit leaves the app on the category id 57 listing.
        assertEquals("57", functions.getCatId(main));
        RecyclerView list = main.findViewById(R.id.tabsRec);
        // list is looked up once; the null check keeps the wait from throwing if that lookup found
        // no view.
        waitFor(() -> list != null && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTabsName)).getText().toString().startsWith("Wallet Credit"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTabsItemRoot).performClick();
        open(main, ItemReviewFragment.class);
        // The wallet flag is clear before the add and set only after the cart request succeeds,
        // which the wait below observes.
        assertFalse(functions.isWallet(main));
        main.findViewById(R.id.add_cart_btn).performClick();
        waitFor(() -> functions.isWallet(main));
        assertEquals(main.getString(R.string.success_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Job 4: the wallet-history row lists the server's credit movements; the oldest is Sami's opening balance. */
    @Test
    public void walletHistoryListsMovements() {
        MainActivity main = profile();
        // Position 7 is the wallet-history row.
        row(main, 7);
        open(main, WalletHistoryFragment.class);
        RecyclerView rec = main.findViewById(R.id.recTrans);
        waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0);
        // The last position holds the oldest movement; it must be scrolled into view before its
        // holder exists.
        int last = rec.getAdapter().getItemCount() - 1;
        rec.scrollToPosition(last);
        waitFor(() -> rec.findViewHolderForAdapterPosition(last) != null);
        View v = rec.findViewHolderForAdapterPosition(last).itemView;
        assertEquals("credit", text(v, R.id.transCheckOu));
        // Amounts keep the four decimals the server sends; both the movement and the resulting
        // balance are checked.
        assertEquals("50.0000", text(v, R.id.transAmmount));
        assertEquals("50.0000", text(v, R.id.transEnd));
        assertEquals("Opening balance", text(v, R.id.transDetails));
        assertTrue(text(v, R.id.transDate).matches("\\d{4}-\\d\\d-\\d\\d.*"));
    }

    /**
     * Waits for the points line to become visible, since it is filled by a server reply, then taps
     * it. The returned list may still be empty, so callers wait on its adapter.
     */
    static ListView points(MainActivity main) {
        TextView points = main.findViewById(R.id.prfPoint);
        waitFor(() -> points.getVisibility() == View.VISIBLE);
        points.performClick();
        open(main, PointsFragment.class);
        return main.findViewById(R.id.compPointList);
    }

    /** Job 5: the points line opens one row per competition with its points (Lina has a seeded answer). */
    @Test
    public void pointsListCompetitions() {
        signIn("2", "Lina Khalil", "lina@example.com", "654321", "962781234567");
        MainActivity main = profileOf();
        ListView list = points(main);
        // Waits for exactly two entries and then reads the second one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Builds a fresh row view from the adapter, so the check does not depend on the ListView
        // having laid out its children.
        View r = list.getAdapter().getView(1, null, list);
        String row = texts(r);
        assertTrue(row, row.contains("Football quiz") && row.contains("3"));
    }

    /** Job 5: a user without answers gets the noPoint text. */
    @Test
    public void pointsNoneShowsNoPoint() {
        // A seeded account with no competition answers, so the points screen has nothing to list.
        signIn("8502", "No Points", "nopoints@example.com", "111111", "962770000002");
        MainActivity main = profileOf();
        points(main);
        waitFor(() -> main.findViewById(R.id.noPoint).getVisibility() == View.VISIBLE);
    }

    /**
     * Collects the text of every TextView beneath the view, depth first, each followed by "|". A
     * row holding a name view "A" and a count view "3" gives "A|3|". The TextView check comes
     * first, so a button or edit field adds its own text and is not searched for children. A view
     * that is neither a TextView nor a group adds "".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Job 6: AR stores "ar" and relaunches; the relaunched app applies Arabic and asks the server under /ar/. */
    @Test
    public void settingsLanguageRelaunchesInArabic() {
        MainActivity main = openMain();
        nav(main, R.id.nav_setting);
        open(main, SettingFragment.class);
        // The tap stores the language, starts SplashActivity and finishes the main activity; the
        // three assertions below check each effect.
        main.findViewById(R.id.arTogl).performClick();
        assertEquals("ar", new DBConHelper(main).getLang().get("lang_name"));
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Synchronized because the selector is called from network threads while the test thread
        // reads the list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        ProxySelector old = ProxySelector.getDefault();
        // Replaces the JDK's default ProxySelector with one that records every URI it is asked
        // about and then delegates, so the test sees which language path the relaunched app
        // requests.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                seen.add(uri.toString());
                return old.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                old.connectFailed(uri, sa, e);
            }
        });
        try {
            // Runs the splash with the exact relaunch intent, then waits for the activity the
            // splash starts next.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            Intent[] next = new Intent[1];
            // One-element array so the lambda can keep the intent it found.
            waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            MainActivity again = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            assertEquals("ar", again.getResources().getConfiguration().locale.getLanguage());
            waitFor(() -> {
                synchronized (seen) {
                    return seen.stream().anyMatch(u -> u.contains("/ar/appdata/"));
                }
            });
            synchronized (seen) {
                // No request may go to the English path once Arabic is stored.
                assertFalse(seen.toString(), seen.stream().anyMatch(u -> u.contains("/en/appdata/")));
            }
        } finally {
            // Restores the original selector even when an assertion fails, so later tests are not
            // recorded.
            ProxySelector.setDefault(old);
        }
    }

    /** Job 6: the notification toggles store what the rest of the code reads (true = enabled); change password only when signed in. */
    @Test
    public void settingsNotificationsAndChangePassword() {
        MainActivity main = openMain();
        nav(main, R.id.nav_setting);
        open(main, SettingFragment.class);
        // Signed out, the change-password entry is invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ChangePass).getVisibility());
        main.findViewById(R.id.enableTogl).performClick();
        assertTrue(functions.isNotification(main));
        main.findViewById(R.id.disableTogl).performClick();
        assertFalse(functions.isNotification(main));
        main.findViewById(R.id.enableTogl).performClick();
        assertTrue(functions.isNotification(main));
        // Reopens as a signed-in user. The toggle's checked state must match the last stored
        // value, which was enabled.
        main = profile();
        // Position 4 of the profile list is settings.
        row(main, 4);
        open(main, SettingFragment.class);
        assertTrue(((android.widget.ToggleButton) main.findViewById(R.id.enableTogl)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ChangePass).getVisibility());
        main.findViewById(R.id.ChangePass).performClick();
        open(main, UserDataFragment.class);
    }

    /** Job 7: About us shows its text; Follow us shows the phone and dials it. */
    @Test
    public void aboutUsAndFollowUs() {
        MainActivity main = openMain();
        nav(main, R.id.nav_about_us);
        open(main, AboutUsFragment.class);
        assertEquals(main.getString(R.string.bar_title_about), text(main, R.id.barTitle));
        // Removes the separators that texts() adds, so the concatenated screen text must equal the
        // string resource exactly.
        assertEquals(main.getString(R.string.about_us_txt), texts(shown(main).getView()).replace("|", ""));
        nav(main, R.id.nav_follow);
        open(main, FollowFragment.class);
        assertEquals(main.getString(R.string.bar_title_follow), text(main, R.id.barTitle));
        assertEquals("0790000000", text(main, R.id.followPhn));
        // The permission is granted before the tap; the test then expects a started ACTION_DIAL
        // intent with the number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.followPhn).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0790000000", dial.getDataString());
    }

    /** Offline, the points list and then the profile's wallet and points hide their spinners and say network error. */
    @Test
    public void pointsAndProfileOfflineLeaveNoSpinner() {
        MainActivity main = profile();
        // Waits for the first online loads to finish, so the two offline failures below come only
        // from the points list and from the reopened profile.
        waitFor(() -> main.findViewById(R.id.prfWallet).getVisibility() == View.VISIBLE && main.findViewById(R.id.prfPoint).getVisibility() == View.VISIBLE);
        failsOffline(() -> points(main));
        failsOffline(() -> {
            main.getSupportFragmentManager().popBackStack();
            open(main, ProfileFragment.class);
        });
    }

    /** Back before the wallet and points replies: they find the profile gone and leave it be. */
    @Test
    public void profileRepliesAfterBackAreDropped() throws Exception {
        signInSami();
        MainActivity main = openMain();
        // Passes the drawer id, the fragment tag as the code spells it, and 2, the number of
        // replies the profile waits on.
        CompetitionTest.backBeforeReplies(main, R.id.nav_profile, "PROFLEFRAGMENT", 2);
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
