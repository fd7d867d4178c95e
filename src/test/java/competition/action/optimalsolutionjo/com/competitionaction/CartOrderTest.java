/*
 * Drives the cart, wish list, checkout, place-order and order-history screens through Robolectric.
 * Most tests sign in a new user and seed that user's cart, wish list or orders straight on the
 * local server with shop(...). They then click views and wait with waitFor until the expected
 * fragment, adapter or text appears, and check the result both on screen and by reading the server
 * back. The helpers chain in the order the app needs: openCart, then toPlaceOrder through
 * fillCheckout, then openPicker and pick for payment, and placeAndAwaitSuccess last. Offline and
 * late-reply cases wrap the same steps in offline, failsOffline or answered.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mukesh.countrypicker.Country;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CartFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CheckoutFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.OrderDetailsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.OrderListFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.PlaceOrderFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ProfileFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.WishFragment;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, wish list, checkout, placing an order and order history, each as a fresh registered user. */
public class CartOrderTest extends AppTestBase {

    // ---- helpers: the local server (set-up and read-back only), views

    private static JSONArray cartLines(String id) throws Exception {
        // Only the first CartProduct entry's lines are returned, and tests index them in the
        // server's order, which the assertions below treat as the order the adapter shows.
        return shop("cart/getcart?customer_id=" + id).getJSONArray("CartProduct").getJSONObject(0).getJSONArray("cart_itmes");
    }

    /**
     * Places an order without the UI, so a test can start with order history or store credit
     * already in place.
     */
    private static void order(String id, String productId) throws Exception {
        // One unit of the product is added first, because the place-order call orders whatever is
        // in the cart.
        shop("cart/add?customer_id=" + id + "&product_id=" + productId + "&qty=1");
        // Fixed shipping to Amman, cash on delivery and flat-rate shipping. The history test reads
        // Amman's shipping as 2.0000 (35 + 2 = 37).
        shop("checkout/placeorder?customer_id=" + id + "&shipping_city=Amman&shipping_firstname=Test&shipping_lastname=User"
                + "&payment_method=cashondelivery&shipping_method=flatrate_flatrate");
    }

    /** Taps the payment field and returns the entries of the CountryPicker it shows. */
    private static ListView openPicker(MainActivity main) {
        // Tapping the payment field is what opens the picker, so payment can only be chosen once
        // the place-order screen is up.
        main.findViewById(R.id.outPayment).performClick();
        // The picker fragment is attached after the click returns, so without this wait pickerList
        // would find no fragment tagged COUNTRY_PICKER.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
        return pickerList(main);
    }

    private static ListView pickerList(MainActivity main) {
        // The entries are taken as the second child of the picker's root view, so this depends on
        // that layout keeping the list at index 1.
        return (ListView) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView()).getChildAt(1);
    }

    private static String[] names(ListView list) {
        // Payment methods are held as Country items, so their display names come from getName, in
        // adapter order.
        String[] n = new String[list.getAdapter().getCount()];
        for (int i = 0; i < n.length; i++) n[i] = ((Country) list.getAdapter().getItem(i)).getName();
        return n;
    }

    private static void pick(ListView list, String name) {
        // The position is looked up by name, so tests do not depend on where a method sits; no
        // view and id 0 are passed, and the position alone selects the row.
        list.performItemClick(null, java.util.Arrays.asList(names(list)).indexOf(name), 0);
        // The condition is always true, so this only gives waitFor's own pass a chance to handle
        // the selection before the caller reads the payment field.
        waitFor(() -> true);
    }

    private static Dialog placeAndAwaitSuccess(MainActivity main) {
        // Clicking places the order. The wait below passes only when the latest dialog is a
        // SweetAlertDialog of success type, so a spinner or an error alert of the same class does
        // not end it.
        main.findViewById(R.id.CheckOutBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        return ShadowDialog.getLatestDialog();
    }

    private static String credit(String id) throws Exception {
        // The wallet balance comes back as the server's string, such as "20.0000", so callers
        // compare exact text.
        return shop("member/viewprofile?customer_id=" + id).getJSONObject("profileDetails").getString("credit_value");
    }

    private static MainActivity openCart() {
        MainActivity main = openMain();
        // Signed in, the cart button opens CartFragment. Signed out it only toasts, as the first
        // test checks.
        main.findViewById(R.id.cart_btn).performClick();
        waitFor(() -> shown(main) instanceof CartFragment);
        RecyclerView rv = main.findViewById(R.id.recCart);
        // The adapter is awaited as well as the fragment, so callers can count or read rows at
        // once.
        waitFor(() -> rv.getAdapter() != null);
        return main;
    }

    /** Cart -> checkout (Irbid, street, postal) → place-order screen with its cart, payment and wallet loaded. */
    private static PlaceOrderFragment toPlaceOrder(MainActivity main) {
        // The checkout button is clicked from the cart, so the caller must already be on
        // CartFragment with a non-empty cart.
        main.findViewById(R.id.checkOut).performClick();
        fillCheckout(main);
        main.findViewById(R.id.ProceedBtn).performClick();
        waitFor(() -> shown(main) instanceof PlaceOrderFragment);
        ListView table = main.findViewById(R.id.orderList);
        waitFor(() -> table.getAdapter() != null);
        // The table's adapter alone does not mean the payment methods and wallet are in, so the
        // extra settle lets those loads finish before a caller opens the picker.
        settle(1500);
        return (PlaceOrderFragment) shown(main);
    }

    /** On Checkout: Irbid picked once the cities are in, street and postal filled in. */
    private static void fillCheckout(MainActivity main) {
        waitFor(() -> shown(main) instanceof CheckoutFragment);
        EditText city = main.findViewById(R.id.outCity);
        // Cities load after the screen shows; clicking the city field earlier would open a dialog
        // with no items.
        settle(1500);
        city.performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The local server offers exactly three cities. Row 1 is Irbid, whose shipping of 3.0000
        // the totals tests expect.
        assertEquals(3, d.getItems().size());
        row(d.getRecyclerView(), 1).performClick();
        // The picked city is written into the field asynchronously, so the street and postal code
        // are set only after it reads Irbid.
        waitFor(() -> city.getText().toString().equals("Irbid"));
        ((EditText) main.findViewById(R.id.outAddress)).setText("1 Main St");
        ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
    }

    private static String[] tableTotals(MainActivity main) {
        ListView table = main.findViewById(R.id.orderList);
        // The header row and the footer row are left out. With one cart line the adapter has 6
        // rows (header, line, sub-total, shipping, total, footer), so 4 values are read from rows
        // 1 to 4.
        String[] t = new String[table.getAdapter().getCount() - 2]; // header and footer rows left out
        for (int i = 0; i < t.length; i++) t[i] = text(table.getAdapter().getView(i + 1, null, table), R.id.orderPrice).trim();
        return t;
    }

    // ---- job 1: cart

    @Test
    public void signedOutCartAndWishAskToSignIn() {
        MainActivity main = openMain();
        main.findViewById(R.id.cart_btn).performClick();
        // Signed out, the cart button only toasts the sign-in message.
        assertEquals(main.getString(R.string.sign_in_msg), toast());
        // The toast is reset so the wish-list check below cannot pass on the cart's toast.
        ShadowToast.reset();
        main.findViewById(R.id.wishBtn).performClick();
        assertEquals(main.getString(R.string.sign_in_msg), toast());
        // Neither click may have navigated anywhere.
        assertFalse(shown(main) instanceof CartFragment || shown(main) instanceof WishFragment);
    }

    @Test
    public void cartListsRaisesLowersAndDeletesOnTheServer() throws Exception {
        String id = signInNew();
        // Product 121 with one unit and product 104 with two give two cart lines.
        shop("cart/add?customer_id=" + id + "&product_id=121&qty=1");
        shop("cart/add?customer_id=" + id + "&product_id=104&qty=2");
        MainActivity main = openCart();
        RecyclerView rv = main.findViewById(R.id.recCart);
        TextView badge = main.findViewById(R.id.cart_count);
        // The badge counts lines, not units: two lines hold 1 + 2 = 3 units, yet the badge reads
        // "2".
        assertEquals(2, rv.getAdapter().getItemCount());
        View r1 = row(rv, 1);
        assertEquals("iPhone 8", text(r1, R.id.cartItemName));
        assertEquals("2", text(r1, R.id.cartCount));
        // Two iPhone 8 units at 310 each give 620.0000.
        assertTrue(text(r1, R.id.cartItemPrice).contains("620.0000"));
        assertEquals("2", badge.getText().toString());

        // Raising to 3 units gives 3 × 310 = 930. The server's second line must also hold qty 3,
        // so the change is sent, not only drawn.
        r1.findViewById(R.id.addQtyBtn).performClick();
        waitFor(() -> text(r1, R.id.cartCount).equals("3"));
        assertTrue(text(r1, R.id.cartItemPrice).contains("930"));
        assertEquals(3, cartLines(id).getJSONObject(1).getInt("qty"));

        // Lowering goes back to 2 × 310 = 620 on screen and on the server.
        r1.findViewById(R.id.rmvQtyBtn).performClick();
        waitFor(() -> text(r1, R.id.cartCount).equals("2"));
        assertTrue(text(r1, R.id.cartItemPrice).contains("620"));
        assertEquals(2, cartLines(id).getJSONObject(1).getInt("qty"));

        // a line at one: the adapter deletes it rather than lowering it to 0
        row(rv, 0).findViewById(R.id.rmvQtyBtn).performClick();
        // The headphones line was at qty 1, so its minus button removes it, leaving one adapter
        // row and one server line.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, cartLines(id).length());
        assertEquals("1", badge.getText().toString());

        // the iPhone line, now first, is still lowered on the server
        View r0 = row(rv, 0);
        r0.findViewById(R.id.rmvQtyBtn).performClick();
        waitFor(() -> text(r0, R.id.cartCount).equals("1"));
        assertEquals(1, cartLines(id).getJSONObject(0).getInt("qty"));

        // The delete button removes the line outright whatever its quantity. With no lines left,
        // the empty text shows and checkout is hidden.
        r0.findViewById(R.id.rmvItemCart).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, cartLines(id).length());
        assertEquals("0", badge.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cartEmptyTxt).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.checkOut).getVisibility());
    }

    /** A deleted line's row is hidden; when scrolling binds such a row to another line, that line shows. */
    @Test
    public void cartLinesStayShownAfterDeletes() throws Exception {
        String id = signInNew();
        // Eight products, enough that not all rows fit at once, so the later scroll rebinds
        // recycled rows.
        String[] products = {"101", "102", "103", "104", "111", "121", "160", "161"};
        for (String p : products) shop("cart/add?customer_id=" + id + "&product_id=" + p + "&qty=1");
        MainActivity main = openCart();
        RecyclerView rv = main.findViewById(R.id.recCart);
        // Two passes delete the first row, leaving 7 and then 6 lines. n is copied so the lambda
        // sees a fixed count.
        for (int left = products.length - 1; left >= products.length - 2; left--) {
            int n = left;
            rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rmvItemCart).performClick();
            // The wait also covers the remove animation, so the next pass finds a settled holder
            // at position 0.
            waitFor(() -> rv.getAdapter().getItemCount() == n && !rv.isAnimating());
        }
        // Each remaining position is scrolled into view and must be visible, which fails if a
        // recycled row keeps the hidden state of a deleted line.
        for (int i = 0; i < products.length - 2; i++) {
            int k = i;
            rv.scrollToPosition(k);
            waitFor(() -> rv.findViewHolderForAdapterPosition(k) != null);
            assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(k).itemView.getVisibility());
        }
    }

    @Test
    public void emptyCartFromBadgeAndProfileShowsItsEmptyText() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // The badge area (cart_root) is a second way into the cart.
        main.findViewById(R.id.cart_root).performClick();
        waitFor(() -> shown(main) instanceof CartFragment && main.<RecyclerView>findViewById(R.id.recCart).getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cartEmptyTxt).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.checkOut).getVisibility());
        // The profile row at index 2 is a third way into the cart.
        profileRow(main, 2);
        waitFor(() -> shown(main) instanceof CartFragment);
    }

    // ---- job 2: wish list

    private static RecyclerView openWish(MainActivity main) {
        main.findViewById(R.id.wishBtn).performClick();
        waitFor(() -> shown(main) instanceof WishFragment);
        RecyclerView rv = main.findViewById(R.id.recWish);
        // The adapter is set after the list loads, so callers can count rows at once.
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    @Test
    public void wishListListsRemovesAndOpensTheProduct() throws Exception {
        String id = signInNew();
        // Two wish-list items: 102 is shown first, as Pixel 3 XL, then 121.
        shop("index/addwishlist?customer_id=" + id + "&product_id=102");
        shop("index/addwishlist?customer_id=" + id + "&product_id=121");
        MainActivity main = openMain();
        RecyclerView rv = openWish(main);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Pixel 3 XL", text(row(rv, 0), R.id.detItemName));
        assertEquals(View.GONE, main.findViewById(R.id.wishEmptyTxt).getVisibility());

        View remove = row(rv, 0).findViewById(R.id.rmvItemOrd);
        remove.performClick();
        // The remove button is disabled once the removal succeeds; the server must then list only
        // 121.
        waitFor(() -> !remove.isEnabled());
        JSONArray left = shop("index/displaywishlist?customer_id=" + id).getJSONArray("products");
        assertEquals(1, left.length());
        assertEquals("121", left.getJSONObject(0).getString("product_id"));

        // The remaining item is still at index 1 after the removal, and its details button opens
        // ItemReview with id 121.
        row(rv, 1).findViewById(R.id.contOrdDet).performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment);
        assertEquals(121, shown(main).getArguments().getInt("itemId"));
    }

    /** A failed removal (no network; or refused, as removed meanwhile elsewhere) hides the dialog; no network says so. */
    @Test
    public void wishRemovalFailuresHideTheDialog() throws Exception {
        String id = signInNew();
        shop("index/addwishlist?customer_id=" + id + "&product_id=102");
        MainActivity main = openMain();
        RecyclerView rv = openWish(main);
        View remove = row(rv, 0).findViewById(R.id.rmvItemOrd);
        // First the removal fails with no network.
        failsOffline(remove::performClick);
        // Removing 102 on the server meanwhile makes the app's next removal a refused one.
        shop("index/removewishlist?customer_id=" + id + "&product_id=102");
        remove.performClick();
        // After a refusal the dialog is hidden, and the button stays enabled because nothing was
        // removed.
        waitFor(AppTestBase::dialogGone);
        assertTrue(remove.isEnabled());
    }

    @Test
    public void emptyWishListShowsItsEmptyText() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // The list is opened so the empty-state text is checked only after the empty reply is
        // handled.
        RecyclerView rv = openWish(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wishEmptyTxt).getVisibility());
    }

    // ---- jobs 3 and 4: checkout, place an order

    @Test
    public void checkoutThenPlaceOrderByCashTurnsTheCartIntoAnOrder() throws Exception {
        String id = signInNew();
        shop("cart/add?customer_id=" + id + "&product_id=104&qty=2");
        MainActivity main = openCart();
        main.findViewById(R.id.checkOut).performClick();
        waitFor(() -> shown(main) instanceof CheckoutFragment);
        // Checkout fills the name from the signed-in user's profile.
        assertEquals("Test User", ((EditText) main.findViewById(R.id.outUser)).getText().toString());
        // Back from Checkout must return to the cart before checkout proceeds for real.
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof CartFragment);

        toPlaceOrder(main);
        // line, sub-total, Irbid's shipping, total (the footer row is left out)
        String[] t = tableTotals(main);
        // Two iPhone 8 units at 310 make the line and sub-total 620, and Irbid's shipping of 3
        // makes the total 623.
        assertEquals(4, t.length);
        assertTrue(t[0], t[0].startsWith("620.0000"));
        assertTrue(t[1], t[1].startsWith("620.0"));
        assertTrue(t[2], t[2].startsWith("3.0000"));
        assertTrue(t[3], t[3].startsWith("623.0"));

        // Placing an order before a payment method is picked only toasts.
        main.findViewById(R.id.CheckOutBtn).performClick();
        assertEquals(main.getString(R.string.no_payment_msg), toast());

        ListView picker = openPicker(main);
        // Four methods: the server's three plus the wallet, which the app adds last.
        assertArrayEquals(new String[]{"Cash on delivery", "PayPal billing agreement", "No payment information required",
                main.getString(R.string.pay_using_wallet)}, names(picker));
        pick(picker, "Cash on delivery");
        assertEquals("Cash on delivery", ((EditText) main.findViewById(R.id.outPayment)).getText().toString());

        Dialog ok = placeAndAwaitSuccess(main);
        JSONArray orders = shop("index/orderhistory?customer_id=" + id).getJSONArray("orderlisting");
        assertEquals(1, orders.length());
        // The server's grand total matches the screen's 623, and the success text is the
        // order-number label, a space, and the order's increment_id.
        assertEquals("623.0000", orders.getJSONObject(0).getString("grand_total"));
        assertEquals(main.getString(R.string.order_number) + " " + orders.getJSONObject(0).getString("increment_id"),
                text(ok.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));
        // Placing the order empties the server cart.
        assertEquals(0, cartLines(id).length());

        // Confirming restarts MainActivity through a new intent and finishes the current one. The
        // new activity is built from that intent, and after settling its badge shows the emptied
        // cart.
        ok.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView badge = again.findViewById(R.id.cart_count);
        settle(1500);
        assertEquals("0", badge.getText().toString());
    }

    @Test
    public void checkoutNeedsNameAddressPostalAndCity() throws Exception {
        String id = signInNew();
        shop("cart/add?customer_id=" + id + "&product_id=121&qty=1");
        MainActivity main = openCart();
        main.findViewById(R.id.checkOut).performClick();
        waitFor(() -> shown(main) instanceof CheckoutFragment);
        settle(1500);
        // Name, street and postal fields, with v holding the matching valid values.
        EditText[] f = {main.findViewById(R.id.outUser), main.findViewById(R.id.outAddress), main.findViewById(R.id.outPostal)};
        String[] v = {"Test User", "1 Main St", "11118"};
        // Passes 0 to 2 blank one field each. Pass 3 fills all three, but no city was ever picked,
        // so Proceed is still refused.
        for (int empty = 0; empty < 4; empty++) { // 3: no city picked
            for (int i = 0; i < 3; i++) f[i].setText(i == empty ? "" : v[i]);
            // Each pass resets the toast, so every pass must raise its own fill-all message.
            ShadowToast.reset();
            main.findViewById(R.id.ProceedBtn).performClick();
            assertEquals(main.getString(R.string.fill_all_msg), toast());
            assertTrue(shown(main) instanceof CheckoutFragment);
        }
    }

    /**
     * Without the network Checkout, the place-order screen's loads and the order itself hide their dialogs and say so,
     * and Checkout with no city to pick does not go on; a one-word name orders.
     */
    @Test
    public void checkoutAndPlaceOrderOfflineSaySoAndAOneWordNameOrders() throws Exception {
        String id = signInNew();
        shop("cart/add?customer_id=" + id + "&product_id=121&qty=1");
        MainActivity main = openCart();
        String neterr = main.getString(R.string.neterr_msg);
        offline(() -> {
            // With no network Checkout opens, but its city load fails: the dialog goes and the
            // network-error toast shows.
            main.findViewById(R.id.checkOut).performClick();
            waitFor(() -> shown(main) instanceof CheckoutFragment && dialogGone());
            assertEquals(neterr, toast());
            main.findViewById(R.id.outCity).performClick();
            // The city dialog has no items offline, so it is dismissed with the city still empty
            // and Proceed refused.
            ShadowDialog.getLatestDialog().dismiss(); // no city to pick
            ((EditText) main.findViewById(R.id.outAddress)).setText("1 Main St");
            ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
            main.findViewById(R.id.ProceedBtn).performClick();
            assertEquals(main.getString(R.string.fill_all_msg), toast());
            assertTrue(shown(main) instanceof CheckoutFragment);
        });
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof CartFragment);
        main.findViewById(R.id.checkOut).performClick();
        // Back online, Checkout is filled normally before the place-order screen's loads are made
        // to fail.
        fillCheckout(main);
        offline(() -> {
            main.findViewById(R.id.ProceedBtn).performClick();
            // The place-order screen still opens; its loads fail, leave no dialog and toast the
            // network error.
            waitFor(() -> shown(main) instanceof PlaceOrderFragment && noDialog());
            assertEquals(neterr, toast());
        });
        main.onBackPressed();
        // Back returns to Checkout, which is filled again before the name is cut to one word.
        fillCheckout(main);
        ((EditText) main.findViewById(R.id.outUser)).setText("Sami");
        main.findViewById(R.id.ProceedBtn).performClick();
        waitFor(() -> shown(main) instanceof PlaceOrderFragment && ((ListView) main.findViewById(R.id.orderList)).getAdapter() != null);
        settle(1500);
        pick(openPicker(main), "Cash on delivery");
        // The first placing attempt fails offline, and the one after it succeeds.
        failsOffline(() -> main.findViewById(R.id.CheckOutBtn).performClick());
        placeAndAwaitSuccess(main);
        // A one-word name is sent as the first name with an empty last name, so the server's
        // ship_to reads "Sami" plus a space.
        assertEquals("Sami ", shop("index/orderhistory?customer_id=" + id).getJSONArray("orderlisting").getJSONObject(0).getString("ship_to"));
    }

    @Test
    public void walletPaymentChecksTheAmountAndPaysPartByWallet() throws Exception {
        String id = signInNew();
        order(id, "572"); // 25 JOD of store credit
        // The line total of 9.5 plus Irbid's 3 gives 12.5, the amount the wallet dialog offers by
        // default.
        shop("cart/add?customer_id=" + id + "&product_id=111&qty=1"); // 9.5 + 3 shipping to Irbid = 12.5
        MainActivity main = openCart();
        toPlaceOrder(main);
        EditText pay = main.findViewById(R.id.outPayment);

        // Each pair is an amount typed and the toast it must raise: 30 is over the 25 of credit,
        // and 20 is over the 12.5 order total.
        int[][] tries = {{30, R.string.no_wallet_ammount_msg}, {20, R.string.above_ammount_msg}};
        String wallet = main.getString(R.string.pay_using_wallet);
        for (int[] t : tries) {
            pick(openPicker(main), wallet);
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("12.5", d.getInputEditText().getText().toString());
            d.getInputEditText().setText(String.valueOf(t[0]));
            d.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> true);
            assertEquals(main.getString(t[1]), toast());
            // After each refusal a different dialog is showing; it is dismissed before the next
            // try.
            assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }

        // the whole total by wallet
        pick(openPicker(main), wallet);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Accepting the default 12.5 pays the whole total by wallet, and the payment field then
        // shows the wallet entry.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(wallet, pay.getText().toString());

        // part by wallet, the rest by another method
        pick(openPicker(main), wallet);
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A part payment of 5 reopens the picker without the wallet, so three methods are left for
        // the remaining 7.5.
        d.getInputEditText().setText("5");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(3, names(pickerList(main)).length);
        pick(pickerList(main), "Cash on delivery");
        assertEquals("Cash on delivery", pay.getText().toString());
        placeAndAwaitSuccess(main);
        // The 5 paid by wallet leaves 25 − 5 = 20.0000 of credit.
        assertEquals("20.0000", credit(id));
    }

    /** With wallet credit in the cart (the flag ItemReview sets for category 57) the wallet is not offered; any method pays. */
    @Test
    public void walletCreditInTheCartIsPaidWithoutTheWallet() throws Exception {
        String id = signInNew();
        // Product 571 is wallet credit, and the flag is set by hand to match that.
        shop("cart/add?customer_id=" + id + "&product_id=571&qty=1");
        functions.saveWallet(RuntimeEnvironment.getApplication(), true);
        MainActivity main = openCart();
        toPlaceOrder(main);
        ListView picker = openPicker(main);
        String[] names = names(picker);
        // With the flag set, the picker leaves the wallet out and shows only the three other
        // methods; the third is picked.
        assertEquals(3, names.length);
        pick(picker, names[2]);
        assertEquals(names[2], ((EditText) main.findViewById(R.id.outPayment)).getText().toString());
        placeAndAwaitSuccess(main).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The bought credit lands on the profile, and placing the order clears the wallet flag.
        assertEquals("10.0000", credit(id));
        assertFalse(functions.isWallet(main));
    }

    // ---- job 5: order history

    private static ListView openOrders(MainActivity main) {
        // The profile row at index 3 opens order history.
        profileRow(main, 3);
        waitFor(() -> shown(main) instanceof OrderListFragment);
        return main.findViewById(R.id.myOrderList);
    }

    @Test
    public void orderHistoryListsOrdersAndOpensTheirLinesAndProducts() throws Exception {
        String id = signInNew();
        order(id, "121");
        MainActivity main = openMain();
        ListView list = openOrders(main);
        waitFor(() -> list.getAdapter() != null);
        JSONObject o = shop("index/orderhistory?customer_id=" + id).getJSONArray("orderlisting").getJSONObject(0);
        // One order gives two list rows, with the order itself at index 1.
        assertEquals(2, list.getAdapter().getCount());
        View r = list.getAdapter().getView(1, null, list);
        assertEquals(o.getString("increment_id"), text(r, R.id.orderTitle));
        // Headphones at 35 plus Amman's shipping of 2 give the 37.0000 shown.
        assertTrue(text(r, R.id.orderPrice).contains("37.0000"));

        // Clicking the order row opens its lines, one per product, with the sub-total and shipping
        // shown apart.
        list.performItemClick(r, 1, 1);
        waitFor(() -> shown(main) instanceof OrderDetailsFragment);
        RecyclerView lines = main.findViewById(R.id.recDetOrder);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Wireless headphones", text(row(lines, 0), R.id.detItemName));
        assertEquals(" 35.0000", ((TextView) main.findViewById(R.id.subtotal)).getText().toString());
        assertEquals(" 2.0000", ((TextView) main.findViewById(R.id.shippingAmount)).getText().toString());

        // The line's details button opens the ordered product in ItemReview.
        row(lines, 0).findViewById(R.id.contOrdDet).performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment);
        assertEquals(121, shown(main).getArguments().getInt("itemId"));
    }

    @Test
    public void noOrdersShowsTheServersMessage() throws Exception {
        signInNew();
        MainActivity main = openMain();
        openOrders(main);
        // With no orders the server's message is toasted as sent.
        waitFor(() -> "orders not found".equals(toast()));
    }

    /** Without the network the list and an order's lines hide their dialogs and say so; a reply after leaving is dropped. */
    @Test
    public void orderHistoryOfflineSaysSoAndALateReplyIsDropped() throws Exception {
        String id = signInNew();
        order(id, "121");
        MainActivity main = openMain();
        // Opening the list fails once offline, then opens normally online.
        failsOffline(() -> openOrders(main));
        ListView list = openOrders(main);
        waitFor(() -> list.getAdapter() != null);
        // Opening the order's lines fails offline in the same way.
        failsOffline(() -> list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
        // Back is pressed inside answered, before the history reply is handled. The late reply
        // must not move away from Profile.
        answered("orderhistory", () -> {
            profileRow(main, 3);
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(shown(main) instanceof OrderListFragment);
            main.onBackPressed(); // before the list's reply, which comes on this looper only later
        });
        assertTrue(shown(main) instanceof ProfileFragment);
    }
}
