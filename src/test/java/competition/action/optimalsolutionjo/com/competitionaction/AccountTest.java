/*
 * Drives the account screens under Robolectric as a user would: each test types into fields and
 * clicks views, then checks the activity started next, the latest toast and the user row that
 * DBConHelper keeps. The static helpers chain together: openLogin reaches LoginActivity through
 * MainActivity's drawer, and openReg goes on from there. next() asserts which activity was started
 * and returns its Intent, which start() builds into a live activity. Outcomes depend on how the
 * server answers each phone, password and email, so the tests use the fixed account
 * 791234567/123456, and fresh numbers where a new registration is needed.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.mukesh.countrypicker.Country;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register with a verification code, forgotten password, Facebook, log out. */
public class AccountTest extends AppTestBase {

    /** What a device has and Robolectric leaves out: a signed package, and the manifest's Facebook provider started. */
    @Before
    public void asOnADevice() {
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo edits the package info that the shadow package manager
        // keeps, so later signature lookups for this package find the array.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // setupContentProvider creates and attaches the provider under this authority, as the
        // device would at app start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    }

    /** Waits for the next activity the given one starts, and checks which one it is. */
    static Intent next(Activity from, Class<?> expected) {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand the Intent back.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so each call sees the following
        // start, and a later assertNull sees none left.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares by class name, so the Intent must name its component explicitly.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test clicks them.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(Activity a, int msg) {
        // Passes as soon as the latest toast has this text, so an earlier identical toast would
        // satisfy it; that is why tests call ShadowToast.reset() before checking for a toast
        // again.
        waitFor(() -> a.getString(msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The verify button, the one with android:onClick="vif" beside the code field. */
    static void verify(VerificationActivity v) {
        ((ViewGroup) v.findViewById(R.id.phoneEditText).getParent()).getChildAt(1).performClick();
    }

    static Menu drawer(MainActivity main) {
        // The navigation view's menu, whose items the tests trigger with performIdentifierAction
        // as a drawer tap would.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Starts MainActivity and waits, as a user would before logging out, until Home shows its offers. */
    static MainActivity openHome() {
        MainActivity main = openMain();
        RecyclerView offers = main.findViewById(R.id.horzList);
        // Home's offers list has children only once its content has loaded.
        waitFor(() -> offers.getChildCount() > 0);
        return main;
    }

    /** Signed out, the drawer's log-in item opens LoginActivity. */
    static LoginActivity openLogin() {
        MainActivity main = openMain();
        // Clears toasts left over from startup, so later toast checks see only the ones from this
        // flow.
        ShadowToast.reset();
        // While signed out, nav_log_out is the log-in entry; logOutFromTheDrawer checks that its
        // title switches to slid_log_in.
        drawer(main).performIdentifierAction(R.id.nav_log_out, 0);
        return start(LoginActivity.class, next(main, LoginActivity.class));
    }

    /** Signed out, Login's sign-up link opens RegActivity. */
    static RegActivity openReg() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.toSignUp).performClick();
        return start(RegActivity.class, next(login, RegActivity.class));
    }

    /** Picks the country by its dial code in the CountryPicker the code view opens. */
    static void pickCountry(LoginActivity login, String dialCode) {
        login.findViewById(R.id.codeTxtContrey).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
        DialogFragment picker = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        // Child 1 of the picker's root view is taken to be its list; a change to the picker's
        // layout would move this index.
        ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with this dial code is clicked, so a code shared by several countries ends
            // on the last of them; the assertion below checks only the code shown.
            if (((Country) list.getItemAtPosition(i)).getDialCode().equals(dialCode)) list.performItemClick(null, i, i);
        }
        assertEquals(dialCode, ((TextView) login.findViewById(R.id.codeTxtContrey)).getText().toString());
    }

    static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPass, password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void logInFromTheDrawer() {
        LoginActivity login = openLogin();
        pickCountry(login, "+962");
        login(login, "791234567", "123456");
        MainActivity main = start(MainActivity.class, next(login, MainActivity.class));
        assertTrue(login.isFinishing());
        // DBConHelper returns stored text, so the customer id reads as "1".
        assertEquals("1", new DBConHelper(main).getUser().get("customer_id").toString());
        Menu menu = drawer(main);
        assertEquals(main.getString(R.string.slid_log_out), menu.findItem(R.id.nav_log_out).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_Auction).isVisible());
        // Waited for, because the drawer header's name is not yet set when the activity comes back
        // from start().
        waitFor(() -> "Sami Haddad".equals(((TextView) main.findViewById(R.id.username)).getText().toString()));
        assertEquals("sami@example.com", ((TextView) main.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void logInWithAWrongPasswordOrNoServer() {
        LoginActivity login = openLogin();
        login(login, "791234567", "000000");
        toast(login, R.string.login_invalid);
        // A rejected login must leave the user table empty.
        assertTrue(new DBConHelper(login).getUser().isEmpty());

        offline(() -> {
            login(login, "791234567", "123456");
            toast(login, R.string.neterr_msg);
        });
        // No dialog may stay open after the failure.
        assertTrue(dialogGone());
        // the shop signs in, the admin API that takes the push token is down
        ShadowToast.reset();
        // A 503 from that host must end in the network-error toast, close the dialog and start no
        // activity, as the lines below check.
        answering("203.0.113.10", 503, "{\"success\":0,\"message\":\"down\"}", () -> {
            login(login, "791234567", "123456");
            toast(login, R.string.neterr_msg);
        });
        assertTrue(dialogGone());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithTheVerificationCode() {
        RegActivity reg = openReg();
        // A fresh ten-digit mobile each run, so the server has not seen it: for nanoTime
        // 123456789012 the remainder is 6789012, adding 10000000 gives 16789012, and the phone is
        // 7716789012.
        String phone = "77" + (System.nanoTime() % 10000000 + 10000000);
        type(reg, R.id.firstName, "Omar");
        type(reg, R.id.lastName, "Saleh");
        type(reg, R.id.Email, "omar" + phone + "@example.com");
        type(reg, R.id.signPass, "pass77");
        type(reg, R.id.signPhoneNum, phone);
        reg.findViewById(R.id.signUpBtn).performClick();
        Intent vif = next(reg, VerificationActivity.class);
        // VerificationActivity gets the expected code as the "code" extra, so the test reads it
        // here instead of receiving a message.
        String code = vif.getStringExtra("code");
        VerificationActivity verification = start(VerificationActivity.class, vif);

        // A code with an extra digit must be refused with vif_invalid and must start nothing.
        type(verification, R.id.phoneEditText, code + "1");
        verify(verification);
        toast(verification, R.string.vif_invalid);
        assertNull(shadowOf(verification).getNextStartedActivity());

        type(verification, R.id.phoneEditText, code);
        verify(verification);
        // A correct code returns to RegActivity, which registers the account, starts LoginActivity
        // and shows reg_valid.
        RegActivity done = start(RegActivity.class, next(verification, RegActivity.class));
        Intent back = next(done, LoginActivity.class);
        toast(done, R.string.reg_valid);

        // the new account logs in
        LoginActivity again = start(LoginActivity.class, back);
        login(again, phone, "pass77");
        start(MainActivity.class, next(again, MainActivity.class));
        // The stored username joins the first and last names typed at registration with a space.
        assertEquals("Omar Saleh", new DBConHelper(again).getUser().get("username").toString());
    }

    /** With no server, the mobile check and the registration each say so and close their dialog; the verification screen opens with none left open. */
    @Test
    public void registerWithNoServer() {
        RegActivity reg = openReg();
        // The 78 prefix keeps these numbers apart from the 77 ones used by
        // registerWithTheVerificationCode.
        String phone = "78" + (System.nanoTime() % 10000000 + 10000000);
        type(reg, R.id.Email, "reg" + phone + "@example.com");
        type(reg, R.id.signPass, "pass78");
        type(reg, R.id.signPhoneNum, phone);
        offline(() -> {
            reg.findViewById(R.id.signUpBtn).performClick();
            toast(reg, R.string.neterr_msg);
        });
        // The failed mobile check must close its dialog before the retry below.
        assertTrue(dialogGone());
        reg.findViewById(R.id.signUpBtn).performClick();
        Intent vif = next(reg, VerificationActivity.class);
        // Reaching verification must leave no dialog open behind it.
        assertTrue(dialogGone());
        VerificationActivity verification = start(VerificationActivity.class, vif);
        type(verification, R.id.phoneEditText, vif.getStringExtra("code"));
        verify(verification);
        Intent again = next(verification, RegActivity.class);
        ShadowToast.reset();
        // Offline, the RegActivity started after verification fails its registration with the
        // network-error toast.
        offline(() -> toast(start(RegActivity.class, again), R.string.neterr_msg));
        assertTrue(dialogGone());
    }

    @Test
    public void registerAnAlreadyRegisteredMobile() {
        RegActivity reg = openReg();
        type(reg, R.id.signPhoneNum, "791234567");
        // 791234567 already belongs to the fixed account, so sign-up stops with aldrd_acc.
        reg.findViewById(R.id.signUpBtn).performClick();
        toast(reg, R.string.aldrd_acc);
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgetText).performClick();
        ForgetActivity forget = start(ForgetActivity.class, next(login, ForgetActivity.class));
        type(forget, R.id.forgetEmail, "nobody@example.com");
        forget.findViewById(R.id.forgetBtn).performClick();
        // An unknown email gets vld_eml and keeps the screen open; a known one gets chk_email and
        // finishes the screen.
        toast(forget, R.string.vld_eml);
        assertFalse(forget.isFinishing());

        type(forget, R.id.forgetEmail, "sami@example.com");
        forget.findViewById(R.id.forgetBtn).performClick();
        toast(forget, R.string.chk_email);
        assertTrue(forget.isFinishing());
    }

    /** The LoginButton hands Facebook's answer to the registered callback: cancelled, then failed. */
    @Test
    public void facebookCancelAndError() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.faceLoginBtn).performClick();
        // receiveResult delivers FacebookActivity's result to LoginActivity's onActivityResult,
        // where the LoginButton's callback reports a cancel.
        shadowOf(login).receiveResult(next(login, FacebookActivity.class), Activity.RESULT_CANCELED, null);
        toast(login, R.string.facebook_cancle_msg);

        login.findViewById(R.id.faceLoginBtn).performClick();
        // RESULT_OK with an empty Intent carries no login data, so the callback reports an error
        // and nothing is stored.
        shadowOf(login).receiveResult(next(login, FacebookActivity.class), Activity.RESULT_OK, new Intent());
        toast(login, R.string.facebook_error_msg);
        assertTrue(new DBConHelper(login).getUser().isEmpty());
    }

    /**
     * After Graph /me (Facebook's own service, not rebuilt here) the app asks for a 12-digit mobile and
     * signs in through the shop's loginsocial, which makes the customer on first use.
     */
    @Test
    public void facebookMobileDialogSignsInThroughTheShop() throws Exception {
        LoginActivity login = openLogin();
        // A new Facebook id each run, so loginsocial meets an unseen customer and creates it.
        String fbId = "fb" + System.nanoTime();
        Field userData = LoginActivity.class.getDeclaredField("userData");
        userData.setAccessible(true);
        // Reflection sets the private userData list; its id and email are what the assertions at
        // the end look for.
        userData.set(login, Arrays.asList(fbId, "Rami Nasser", fbId + "@example.com", "male", "Rami", "Nasser"));
        offline(() -> {
            login.getMobileNumber();
            MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
            first.getInputEditText().setText("962795550000");
            // The first try runs offline and must fail with the network-error toast.
            first.getActionButton(DialogAction.POSITIVE).performClick();
            toast(login, R.string.neterr_msg);
        });
        assertTrue(dialogGone());
        login.getMobileNumber();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A fresh dialog starts with the cnt_code text in its input.
        assertEquals(login.getString(R.string.cnt_code), dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("962795550000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Online, the same 12-digit mobile signs in and opens MainActivity.
        start(MainActivity.class, next(login, MainActivity.class));
        assertEquals(fbId + "@example.com", new DBConHelper(login).getUser().get("email").toString());
        assertEquals("962795550000", new DBConHelper(login).getUser().get("mobile").toString());
        // The Facebook id saved through functions must be the one the profile carried.
        assertEquals(fbId, functions.getFaceId(login));
    }

    @Test
    public void logOutFromTheDrawer() {
        // Signs in the fixed account first, so the drawer item acts as log out.
        signInSami();
        MainActivity main = openHome();
        drawer(main).performIdentifierAction(R.id.nav_log_out, 0);
        // Logging out restarts MainActivity and finishes the old one.
        MainActivity after = start(MainActivity.class, next(main, MainActivity.class));
        assertTrue(main.isFinishing());
        assertTrue(new DBConHelper(after).getUser().isEmpty());
        assertEquals(after.getString(R.string.slid_log_in), drawer(after).findItem(R.id.nav_log_out).getTitle().toString());
        // Once signed out, the auction item is hidden again.
        assertFalse(drawer(after).findItem(R.id.nav_Auction).isVisible());
    }

    /** Signed in through Facebook, log out also ends the Facebook session. */
    @Test
    public void logOutEndsTheFacebookSession() {
        signInSami();
        MainActivity main = openHome();
        // Sets a current AccessToken and saves face id 42, the state that a Facebook sign-in
        // leaves.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "000000000000000", "42", Collections.singleton("email"),
                null, null, null, null, null));
        functions.saveFaceId(main, "42");
        drawer(main).performIdentifierAction(R.id.nav_log_out, 0);
        next(main, MainActivity.class);
        assertNull(AccessToken.getCurrentAccessToken());
        // After logout the token is gone and the stored face id reads "0".
        assertEquals("0", functions.getFaceId(main));
    }
}
