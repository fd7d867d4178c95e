/*
 * Drives the app's auction screens under Robolectric against the local server: the drawer's
 * auction list, the auction detail screen, the code dialog, bidding and the profile's My auctions
 * list. Helpers register fresh customers through the shop API and sign them in locally, then open
 * screens through the drawer and run the main looper until the server's replies are drawn. Several
 * tests mix clicks with direct shop calls that play a rival bidder or read the server's state
 * back, so the assertions compare what the screen shows with what the server holds. The detail
 * screen's poll thread and last request are reached by reflection.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Random;

import cn.iwgang.countdownview.CountdownView;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CartFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.UserReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the auction list, the auction screen, auction codes, bidding and My auctions, against the local server. */
public class AuctionTest extends AppTestBase {

    /** Seeded: auction 1 (PlayStation 4 Pro, steps 5/10/20, runs two more days), auction 2 (Smart watch, ended, won by Lina). */
    private static final String RUNNING = "PlayStation 4 Pro", ENDED = "Smart watch";

    /** Registers a new customer; with a code, that customer also orders and pays for an auction code. Returns {id, name}. */
    private static String[] newCustomer(boolean withCode) throws Exception {
        // nextInt(89999999) gives 0 to 89999998, so n is an eight-digit number from 10000000 up,
        // and each run gets a new email and mobile that do not collide with earlier customers;
        // e.g. 4321 drawn gives n "10004321" and mobile "962710004321".
        String n = String.valueOf(10000000 + new Random().nextInt(89999999));
        String id = shop("index/register?firstname=Bidder&lastname=B" + n + "&email=b" + n + "@example.com&mobile=9627" + n
                + "&password=pw" + n + "&confirmation=pw" + n).getString("customer_id");
        // The code is paid for like any order: the code order followed by a free checkout, whose
        // success of 1 is asserted so a failed checkout stops the test here rather than later at
        // the code dialog.
        if (withCode) {
            shop("index/ordercode?castomer_id=" + id);
            assertEquals(1, shop("checkout/placeorder?customer_id=" + id + "&shipping_city=Amman&credit_amount=0&payment_method=free").getInt("success"));
        }
        // The local sign-in comes only after the server has the customer, with the same name,
        // email, password and mobile that were registered, and it becomes the user of the next
        // activity opened.
        signIn(id, "Bidder B" + n, "b" + n + "@example.com", "pw" + n, "9627" + n);
        // The name is returned as registered so tests can match it against the bidder name an
        // auction screen shows.
        return new String[]{id, "Bidder B" + n};
    }

    /** Opens Auctions from the drawer and waits for the server's list. */
    private static RecyclerView openAuctions(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Auction, 0);
        // Both the fragment and its view are awaited, because the list lives in the view and
        // getView is null until the fragment has been created.
        waitFor(() -> shown(main) instanceof AuctionFragment && shown(main).getView() != null);
        RecyclerView rec = shown(main).getView().findViewById(R.id.recAuction);
        // A holder at position 1 means at least two rows are bound, which for the two seeded
        // auctions means the server's list has arrived, not just an empty adapter.
        waitFor(() -> rec.getAdapter() != null && rec.findViewHolderForAdapterPosition(1) != null);
        return rec;
    }

    /**
     * Finds a row by its shown name rather than its position, so the test does not depend on the
     * server's order; it relies on every row having a holder, which the two seeded rows have once
     * openAuctions returns.
     */
    private static View row(RecyclerView rec, String name) {
        for (int i = 0; i < rec.getAdapter().getItemCount(); i++) {
            View v = rec.findViewHolderForAdapterPosition(i).itemView;
            if (text(v, R.id.auctionItemName).equals(name)) return v;
        }
        // Reaching here means no bound row carries that name.
        throw new AssertionError("no row " + name);
    }

    /** Opens the auction of that name from the drawer's list, as a signed-in user. */
    private static View openAuction(MainActivity main, String name) {
        // Clicks the row's auctionItem view and waits until the detail fragment, with its view,
        // has replaced the list.
        row(openAuctions(main), name).findViewById(R.id.auctionItem).performClick();
        waitFor(() -> shown(main) instanceof AuctionReviewFragment && shown(main).getView() != null);
        return shown(main).getView();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Toasts are reset first so an earlier toast with the same text cannot satisfy the wait; the
     * wait also runs the looper until a server reply, if the click sends one, has come back.
     */
    private static void clickUntilToast(View button, String toast) {
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ends a countdown now: restarts it with 10 ms left, so its end listener runs. */
    private static void endCountdown(View v, int id) {
        ((CountdownView) v.findViewById(id)).start(10);
        // Moves the looper's clock a second past the 10 ms left, so the countdown's end callback
        // runs without waiting real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The countdown runs to the running auction's end as the server gives it (24-hour time, the seeded end at noon). */
    private static void countsToTheEnd(View countdown) throws Exception {
        // The end is parsed in the JVM's default time zone with the 24-hour pattern.
        JSONObject a = running();
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(a.getString("end_date") + " " + a.getString("end_time")).getTime();
        // The one-minute tolerance absorbs the time between drawing the screen and this check;
        // e.g. with 172,800,000 ms to the end, any remaining time from 172,740,000 to 172,860,000
        // passes.
        assertEquals(end - System.currentTimeMillis(), ((CountdownView) countdown).getRemainTime(), 60000.0);
    }

    /** The auction screen's poll "thread", which sleeps a minute before it asks (an interrupt wakes it now), or its last request "strReq". */
    private static Object field(Object screen, String name) throws Exception {
        // getDeclaredField throws unless the name matches a field declared on
        // AuctionReviewFragment itself.
        Field f = AuctionReviewFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /**
     * Checks the list's two seeded rows: the running one has a priced row and more than a day to
     * count, the ended one names the winner and hides its counter; then the ended row's holder is
     * rebound to the running auction to check that binding resets every field.
     */
    @Test
    public void listShowsAuctionsWithWinnerAndRowOpensAuction() throws Exception {
        signInSami();
        MainActivity main = openMain();
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_Auction).isVisible());
        RecyclerView rec = openAuctions(main);
        assertEquals(2, rec.getAdapter().getItemCount());
        View running = row(rec, RUNNING), ended = row(rec, ENDED);
        // The pattern needs a label, a space, digits with exactly two decimals, a space and the
        // currency string, e.g. a label then "105.00" and the currency.
        assertTrue(text(running, R.id.auctionPrice).matches(".* \\d+\\.\\d\\d " + str(R.string.grid_price_currency)));
        // 86,400,000 ms is one day; the seeded end is two days away, so more than a day remains.
        assertTrue(((CountdownView) running.findViewById(R.id.countDownAuction)).getRemainTime() > 86400000L);
        assertEquals(str(R.string.cng_winner) + " Lina Khalil", text(ended, R.id.bidderName));
        assertEquals(View.INVISIBLE, ended.findViewById(R.id.counterLinear).getVisibility());
        countsToTheEnd(running.findViewById(R.id.countDownAuction));
        // the ended row's holder bound again to the running auction, as a scrolled list recycles it
        ((RecyclerView.Adapter) rec.getAdapter()).bindViewHolder(rec.getChildViewHolder(ended), rec.getChildAdapterPosition(running));
        // After rebinding, price, bidder name and counter visibility all follow the running
        // auction; a bind that set the counter only for ended auctions would leave it INVISIBLE
        // here.
        assertEquals(text(running, R.id.auctionPrice), text(ended, R.id.auctionPrice));
        assertEquals(text(running, R.id.bidderName), text(ended, R.id.bidderName));
        assertEquals(View.VISIBLE, ended.findViewById(R.id.counterLinear).getVisibility());
        running.findViewById(R.id.auctionItem).performClick();
        waitFor(() -> shown(main) instanceof AuctionReviewFragment);
    }

    /**
     * Ending the running row's countdown replaces the list with a new AuctionFragment; comparing
     * with the instance held before proves a reload rather than the same fragment, and
     * openAuctions then waits for the new list to fill.
     */
    @Test
    public void listReloadsWhenACountdownEnds() {
        signInSami();
        MainActivity main = openMain();
        RecyclerView rec = openAuctions(main);
        Object before = shown(main);
        endCountdown(row(rec, RUNNING), R.id.countDownAuction);
        waitFor(() -> shown(main) != before && shown(main) instanceof AuctionFragment);
        openAuctions(main);
    }

    /**
     * Checks the running auction's detail screen: countdown to the server's end, description and
     * one spec row, starting price 100.00, end date as yyyy-MM-dd and the bidding area shown; the
     * comment button opens the reviews; the ended auction hides bidding and its counter and names
     * the winner.
     */
    @Test
    public void detailsShowProductWinnerAndOpenReviews() throws Exception {
        signInSami();
        MainActivity main = openMain();
        View v = openAuction(main, RUNNING);
        countsToTheEnd(v.findViewById(R.id.countDownAuctionItem));
        // The description and specs arrive after the screen opens, so they are waited for rather
        // than asserted at once.
        waitFor(() -> text(v, R.id.auctionDesc).equals("Sony PlayStation 4 Pro, 1 TB."));
        RecyclerView specs = v.findViewById(R.id.recAuctonItem);
        waitFor(() -> specs.getAdapter() != null && specs.getAdapter().getItemCount() == 1);
        assertTrue(text(v, R.id.startingPrice).endsWith(" 100.00 " + str(R.string.grid_price_currency)));
        assertTrue(text(v, R.id.endTimeItem).matches(".* \\d{4}-\\d\\d-\\d\\d"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.bideLinear).getVisibility());
        v.findViewById(R.id.AcutionComment).performClick();
        waitFor(() -> shown(main) instanceof UserReviewFragment);

        View won = openAuction(main, ENDED);
        assertEquals(View.GONE, won.findViewById(R.id.bideLinear).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.counterLn).getVisibility());
        assertEquals(str(R.string.cng_winner) + " Lina Khalil", text(won, R.id.bidderItemName));
    }

    /** Picks the step at that index in the step dialog. */
    private static void pickStep(View v, int which) {
        // Opens the step dialog and checks its title, so the latest dialog is surely the step
        // dialog and not an earlier one, then selects the index and confirms; index 0 is the
        // smallest step, 5 for the seeded auction.
        v.findViewById(R.id.selectBidBtn).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.select_yor_bid), d.getTitleView().getText().toString());
        d.setSelectedIndex(which);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * A customer without a code who bids is offered a code; confirming puts it in the cart and
     * opens the cart, and once the order is paid, bidding asks for the code instead.
     */
    @Test
    public void withoutCodeBuyingOneOrdersItAndOpensTheCart() throws Exception {
        String[] me = newCustomer(false);
        MainActivity main = openMain();
        View v = openAuction(main, RUNNING);
        pickStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The SweetAlert dialog's title and content say the user has no code and needs one.
        assertEquals(str(R.string.dnt_have), ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals(str(R.string.need_code), ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> shown(main) instanceof CartFragment);
        // The greedy leading .* makes the match the last product_id in the cart's JSON, so its
        // digits alone remain; with no match, replaceAll leaves the whole JSON and the assertion
        // fails.
        assertEquals("900", shop("cart/getcart?customer_id=" + me[0]).toString().replaceAll(".*\"product_id\":\"(\\d+)\".*", "$1"));

        // paid like any order, the server issues the code, and bidding now asks for it
        assertEquals(1, shop("checkout/placeorder?customer_id=" + me[0] + "&shipping_city=Amman&credit_amount=0&payment_method=free").getInt("success"));
        // A new MainActivity opens the screen anew, so it reads the customer's code status after
        // the payment.
        View again = openAuction(openMain(), RUNNING);
        pickStep(again, 0);
        again.findViewById(R.id.BidNowBtn).performClick();
        // The latest dialog is now a MaterialDialog whose content asks for the code, not the buy
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(str(R.string.req_bid), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /** Types a code into the six-digit code dialog that bidding opens, and waits for the answer. */
    private static void enterCode(View v, String code, int answer) {
        // Bid now opens the code dialog only for a user without a saved code who has picked a step
        // beforehand.
        v.findViewById(R.id.BidNowBtn).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(code);
        ShadowToast.reset();
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait ends only on the toast whose text is the expected answer's string, so a wrong
        // answer times out.
        waitFor(() -> str(answer).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A customer with their own paid code is refused when typing the seeded customer's code; the
     * seeded customer is refused a code not issued to them, then accepted with their own, which is
     * saved.
     */
    @Test
    public void codeDialogAcceptsOnlyACodeIssuedToThisUser() throws Exception {
        newCustomer(true);
        View other = openAuction(openMain(), RUNNING);
        pickStep(other, 0);
        enterCode(other, "123456", R.string.worng_code_msg); // Sami's code
        // A refusal leaves the saved code empty, so a wrong code never lets later bids skip the
        // dialog.
        assertEquals("", functions.getSavedCode(RuntimeEnvironment.getApplication()));

        signInSami();
        View v = openAuction(openMain(), RUNNING);
        pickStep(v, 0);
        enterCode(v, "000001", R.string.worng_code_msg);
        assertEquals("", functions.getSavedCode(RuntimeEnvironment.getApplication()));
        enterCode(v, "123456", R.string.correct_code);
        assertEquals("123456", functions.getSavedCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void bidRaisesPriceThenBlocksUntilOutbid() throws Exception {
        signInSami();
        // With the code saved, Bid now sends the bid instead of opening the code dialog.
        functions.saveCode(RuntimeEnvironment.getApplication(), "123456");
        MainActivity main = openMain();
        View v = openAuction(main, RUNNING);
        // the poll started at the opening has ended: a minute passed while someone else led
        Thread first = (Thread) field(shown(main), "thread");
        // join waits until that poll has run out, so nothing from it can land while the bids below
        // read and change the price.
        first.interrupt();
        first.join();
        // Bid now before any step is picked is refused with a toast asking for one.
        clickUntilToast(v.findViewById(R.id.BidNowBtn), str(R.string.pls_bid_prdct));

        v.findViewById(R.id.selectBidBtn).performClick();
        MaterialDialog steps = (MaterialDialog) ShadowDialog.getLatestDialog();
        String jd = " " + str(R.string.grid_price_currency);
        // The dialog lists the seeded steps 5, 10 and 20, each followed by the currency.
        assertEquals("[5" + jd + ", 10" + jd + ", 20" + jd + "]", steps.getItems().toString());
        steps.setSelectedIndex(1);
        steps.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(str(R.string.your_bid) + " 10" + jd, ((TextView) v.findViewById(R.id.selectBidBtn)).getText().toString());

        String price = text(v, R.id.auctionItemPrice);
        // Takes the number after the last colon with the currency dropped; e.g. a text ending ":
        // 115.0" and the currency gives 115.0.
        double before = Double.parseDouble(price.substring(price.lastIndexOf(':') + 1).replace(jd, "").trim());
        clickUntilToast(v.findViewById(R.id.BidNowBtn), "You have placed the highest bid.");
        // The price after the bid is matched as the double's own text, e.g. 115.0 + 10 as "125.0".
        assertTrue(text(v, R.id.auctionItemPrice).endsWith(": " + (before + 10) + jd));
        assertTrue(text(v, R.id.bidderItemName).endsWith(": Sami Haddad"));
        // While the user leads, both buttons refuse with the same toast.
        clickUntilToast(v.findViewById(R.id.BidNowBtn), str(R.string.you_had_already));
        clickUntilToast(v.findViewById(R.id.selectBidBtn), str(R.string.you_had_already));

        // another customer bids higher; the minute's poll finds it
        String[] other = newCustomer(true);
        signInSami();
        assertEquals("You have placed the highest bid.",
                shop("index/bid?bid_price=" + (before + 30) + "&product_id=201&customer_id=" + other[0]).getString("product"));
        // the poll that the winning bid started wakes now
        ShadowToast.reset();
        ((Thread) field(shown(main), "thread")).interrupt();
        // The woken poll's reply brings the rival's lead, shown with the price in two decimals,
        // e.g. 115.0 + 30 as "145.00".
        waitFor(() -> str(R.string.smn_bid_higher).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(v, R.id.bidderItemName).endsWith(": " + other[1]));
        assertTrue(text(v, R.id.auctionItemPrice).endsWith(": " + String.format(java.util.Locale.US, "%.2f", before + 30) + jd));
        // the screen still holds the old price, so the next step is not higher: the server refuses it
        pickStep(v, 0);
        // This is the server's refusal text, shown as the toast.
        clickUntilToast(v.findViewById(R.id.BidNowBtn), "Your bid must be higher than the current price.");
        assertTrue(text(v, R.id.bidderItemName).endsWith(": " + other[1]));
        // the user goes back before the reply to the next bid comes
        v.findViewById(R.id.BidNowBtn).performClick();
        // strReq read right after the click is the bid just queued; going back before its reply
        // checks that a late reply to a gone screen is delivered without failing, and settle lets
        // anything posted after it run.
        Request<?> bid = (Request<?>) field(shown(main), "strReq");
        main.onBackPressed();
        waitFor(() -> bid.hasHadResponseDelivered());
        settle(1000);
    }

    /**
     * Once the detail countdown ends, picking a step and bidding both refuse with the same toast.
     */
    @Test
    public void afterTheEndBothButtonsRefuse() {
        signInSami();
        View v = openAuction(openMain(), RUNNING);
        endCountdown(v, R.id.countDownAuctionItem);
        clickUntilToast(v.findViewById(R.id.selectBidBtn), str(R.string.cnt_bid));
        clickUntilToast(v.findViewById(R.id.BidNowBtn), str(R.string.cnt_bid));
    }

    /** The running auction as the server lists it. */
    private static JSONObject running() throws Exception {
        JSONArray list = shop("index/getlistauction?customer_id=1").getJSONArray("listauction");
        // The loop has no bound: an auction missing from the list ends it with a JSONException
        // past the array's end.
        for (int i = 0; ; i++) if (list.getJSONObject(i).getString("product_name").equals(RUNNING)) return list.getJSONObject(i);
    }

    /**
     * Checks My auctions after the seeded customer is outbid: the row's price, status and own
     * bidder name, that rebinding shows each value once, and that the row opens an auction one can
     * bid on from there.
     */
    @Test
    public void myAuctionsListsBidsAndRowOpensAuctionToBidOn() throws Exception {
        String[] other = newCustomer(true);
        signInSami();
        functions.saveCode(RuntimeEnvironment.getApplication(), "123456");
        // The seeded customer bids price + 5 and the rival price + 10, so the seeded customer is
        // outbid with the rival leading at price + 10.
        double price = running().getDouble("currentPrice");
        shop("index/bid?bid_price=" + (price + 5) + "&product_id=201&customer_id=1");
        shop("index/bid?bid_price=" + (price + 10) + "&product_id=201&customer_id=" + other[0]);
        MainActivity main = openMain();
        // Profile row 1 opens My auctions.
        profileRow(main, 1);
        waitFor(() -> shown(main).getView() != null && shown(main).getView().findViewById(R.id.recMyAuc) != null);
        RecyclerView rec = shown(main).getView().findViewById(R.id.recMyAuc);
        waitFor(() -> rec.getAdapter() != null && rec.findViewHolderForAdapterPosition(0) != null);
        View row = rec.findViewHolderForAdapterPosition(0).itemView;
        String jd = " " + str(R.string.grid_price_currency);
        assertEquals(RUNNING, text(row, R.id.myAuctionItemName));
        // The row shows the price with four decimals, e.g. 100 + 10 as " 110.0000", then the
        // currency.
        assertTrue(text(row, R.id.myAuctionPrice).endsWith(String.format(java.util.Locale.US, " %.4f", price + 10) + jd));
        assertTrue(text(row, R.id.myAuctionStatus).endsWith(" Outbid"));
        // The row names the signed-in user, who made the bid, not the rival who leads.
        assertTrue(text(row, R.id.myAuctionBidderName).endsWith(" Sami Haddad"));
        // bound again, as a scrolled list recycles it, the row shows each value once
        String shownRow = text(row, R.id.myAuctionPrice) + text(row, R.id.myAuctionStatus) + text(row, R.id.myAuctionBidderName);
        ((RecyclerView.Adapter) rec.getAdapter()).bindViewHolder(rec.getChildViewHolder(row), 0);
        assertEquals(shownRow, text(row, R.id.myAuctionPrice) + text(row, R.id.myAuctionStatus) + text(row, R.id.myAuctionBidderName));

        // the row opens the auction with its own data, and a bid from there reaches the server
        row.findViewById(R.id.myAucItem).performClick();
        waitFor(() -> shown(main) instanceof AuctionReviewFragment && shown(main).getView() != null);
        View v = shown(main).getView();
        assertEquals(RUNNING, text(v, R.id.auctionItemTitle));
        assertTrue(text(v, R.id.startingPrice).endsWith(" 100.00" + jd));
        assertTrue(text(v, R.id.startTimeItem).matches(".* \\d{4}-\\d\\d-\\d\\d"));
        assertTrue(text(v, R.id.endTimeItem).matches(".* \\d{4}-\\d\\d-\\d\\d"));
        assertTrue(((CountdownView) v.findViewById(R.id.countDownAuctionItem)).getRemainTime() > 86400000L);
        // Step index 2 is 20, so the server's price becomes price + 10 + 20 = price + 30 with the
        // seeded customer leading.
        pickStep(v, 2);
        assertEquals(str(R.string.your_bid) + " 20" + jd, ((TextView) v.findViewById(R.id.selectBidBtn)).getText().toString());
        clickUntilToast(v.findViewById(R.id.BidNowBtn), "You have placed the highest bid.");
        assertEquals("Sami Haddad", running().getString("BidderName"));
        assertEquals(price + 30, running().getDouble("currentPrice"), 0.001);

        // the user goes back: the screen's poll wakes and leaves the gone screen alone
        AuctionReviewFragment review = (AuctionReviewFragment) shown(main), asType1 = new AuctionReviewFragment();
        Thread t = (Thread) field(review, "thread");
        Throwable[] crash = new Throwable[1];
        t.setUncaughtExceptionHandler((th, e) -> crash[0] = e);
        main.onBackPressed();
        // getActivity turns null once the fragment is detached; only then is the poll woken, so a
        // null crash proves it leaves the gone screen alone.
        waitFor(() -> review.getActivity() == null);
        t.interrupt();
        t.join();
        assertNull(crash[0]);
        // the bid row given as "type" 1 opens the auction as well
        Bundle args = new Bundle(review.getArguments());
        args.putInt("type", 1);
        asType1.setArguments(args);
        // commitNow runs the transaction at once, so the new fragment's view exists for the title
        // check.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_cont, asType1).commitNow();
        assertEquals(RUNNING, text(asType1.getView(), R.id.auctionItemTitle));
    }

    /**
     * Each loading step is made to run with the network down, and each must end with no dialog and
     * the network error toast.
     */
    @Test
    public void withoutNetworkEachLoadingEndsWithTheNetworkError() throws Exception {
        newCustomer(false);
        MainActivity main = openMain();
        // Profile row 1 loads My auctions.
        failsOffline(() -> profileRow(main, 1)); // My auctions
        View v = openAuction(main, RUNNING);
        pickStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        // Without a code, Bid now opens the buy dialog; confirming it offline sends the code
        // order.
        failsOffline(() -> ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick()); // buying a code

        // A customer with a code makes Bid now open the code dialog, reached below.
        newCustomer(true);
        MainActivity again = openMain();
        RecyclerView rec = openAuctions(again);
        failsOffline(() -> row(rec, RUNNING).findViewById(R.id.auctionItem).performClick()); // the auction's details
        // The detail fragment is shown even though its load failed, so its buttons can still be
        // used.
        View d = shown(again).getView();
        pickStep(d, 0);
        // enterCode's own wait expects the network error toast in place of an answer.
        failsOffline(() -> enterCode(d, "123456", R.string.neterr_msg)); // checking a code
        functions.saveCode(RuntimeEnvironment.getApplication(), "123456");
        // With the code saved, Bid now sends the bid itself, which fails offline.
        failsOffline(() -> d.findViewById(R.id.BidNowBtn).performClick()); // the bid
    }
}
