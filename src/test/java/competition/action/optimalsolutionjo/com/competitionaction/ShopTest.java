/*
 * Tests shop browsing in MainActivity under Robolectric as a user would: home banners, categories
 * and offers, the offers grid, categories and their tabs, product lists, search, product details,
 * cart, wish list and reviews. They also cover failures when offline and replies that arrive after
 * a screen is left. Small helpers find and tap views: page() resolves the product list of the
 * current tab inside TabsFragment, homeCategory() and categories() reach lists from Home or the
 * drawer, and product() reaches a product's details through search. The static open() overload
 * places a fragment with an itemId argument directly, for the error tests that skip the list taps.
 * Exact names, prices and counts come from the server data the tests run against.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.daimajia.slider.library.SliderLayout;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import cn.iwgang.countdownview.CountdownView;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CategoriesFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.HomeFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.OffersFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SearchFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.TabsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.UserReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop browsing: home, offers, categories, product lists, search, product details, cart, wish list, reviews. */
public class ShopTest extends AppTestBase {

    // ---- helpers: the views a user sees and taps

    static int count(RecyclerView rv) {
        // Returns 0 while no adapter is set, so waits can poll a list before it is bound.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static void tapItem(AdapterView<?> list, int i) {
        // Builds the item view from the adapter and passes the position as both position and id,
        // which calls the OnItemClickListener set on the AdapterView.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The product list of the tab shown in TabsFragment, once it has loaded. */
    static RecyclerView page(MainActivity main) {
        // One-element array so the wait lambda can hand back the list it found.
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            Fragment tabs = shown(main);
            // Looked up again on every poll because the shown fragment may still be changing.
            ViewPager vp = tabs.getView().findViewById(R.id.tabsPager);
            // The pager keeps neighbouring pages alive, so several child fragments exist. The one
            // whose "pgNum" argument equals the current item and whose view exists is chosen.
            // Every child fragment is expected to have arguments.
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("pgNum") == vp.getCurrentItem() && f.getView() != null) {
                    rv[0] = f.getView().findViewById(R.id.tabsRec);
                }
            }
            // Returns only when the list has at least one item, so page() never returns for an
            // empty tab; that case is checked through its toast instead.
            return rv[0] != null && count(rv[0]) > 0;
        });
        return rv[0];
    }

    /** Taps category i of the Home grid and returns the product list of its first tab. */
    static RecyclerView homeCategory(MainActivity main, int i) {
        RecyclerView cats = main.findViewById(R.id.recHome);
        // Home shows four categories in the seeded data; waiting for all four keeps row(cats, i)
        // valid for i from 0 to 3.
        waitFor(() -> count(cats) == 4);
        row(cats, i).findViewById(R.id.mCatRootItem).performClick();
        waitFor(() -> shown(main) instanceof TabsFragment);
        return page(main);
    }

    static AdapterView<?> categories(MainActivity main) {
        nav(main, R.id.nav_categories);
        // Asserted with no wait, so nav must leave the categories screen on top by the time it
        // returns.
        assertTrue(shown(main) instanceof CategoriesFragment);
        AdapterView<?> list = main.findViewById(R.id.catList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    static MainActivity search(String words) {
        MainActivity main = openMain();
        ((EditText) main.findViewById(R.id.serEText)).setText(words);
        main.findViewById(R.id.serBtn).performClick();
        // An always-true condition, so this does not wait for any result; callers wait on whatever
        // they check next.
        waitFor(() -> true);
        return main;
    }

    /** Searches for the product by name and opens the first hit, as a user does. */
    static ItemReviewFragment product(MainActivity main, String name) {
        ((EditText) main.findViewById(R.id.serEText)).setText(name);
        main.findViewById(R.id.serBtn).performClick();
        waitFor(() -> shown(main) instanceof SearchFragment && shown(main).getView() != null);
        RecyclerView rv = shown(main).getView().findViewById(R.id.recSer);
        waitFor(() -> count(rv) > 0);
        row(rv, 0).performClick();
        // Waits for the title to equal the name, so a first hit with another title makes the wait
        // time out rather than fail an assertion.
        waitFor(() -> shown(main) instanceof ItemReviewFragment && shown(main).getView() != null
                && text(shown(main).getView(), R.id.item_title).equals(name));
        return (ItemReviewFragment) shown(main);
    }

    static int drawable(View v) {
        // Returns 0 when the image has no drawable; otherwise it returns the resource id
        // Robolectric recorded for the drawable, which the tests compare with R.drawable values.
        return ((ImageView) v).getDrawable() == null ? 0 : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    // ---- 1. Home

    @Test
    public void homeShowsBannersCategoriesOffersAndOpensThem() {
        MainActivity main = openMain();
        ViewPager banners = main.findViewById(R.id.homePagerBanner);
        RecyclerView cats = main.findViewById(R.id.recHome), offers = main.findViewById(R.id.horzList);
        // Waits for all three sources: four categories, at least one offer and three banner pages.
        waitFor(() -> count(cats) == 4 && count(offers) > 0 && banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        assertEquals("Mobiles", text(row(cats, 0), R.id.mGridCatName));
        View offer = row(offers, 0);
        assertEquals("Galaxy S9 64GB", text(offer, R.id.horizTitle));
        // Home offer prices keep four decimals followed by " JOD".
        assertEquals("250.0000 JOD", text(offer, R.id.oldPriceHoriz));
        assertEquals("219.0000 JOD", text(offer, R.id.newPriceHoriz));
        assertEquals("Samsung Galaxy S9, 64 GB, dual SIM.", text(offer, R.id.descHoriz));

        row(cats, 0).findViewById(R.id.mCatRootItem).performClick();
        waitFor(() -> shown(main) instanceof TabsFragment);
        assertEquals("Mobiles", text(main, R.id.barTitle));
        // The first category opens with two tabs.
        assertEquals(2, ((ViewPager) shown(main).getView().findViewById(R.id.tabsPager)).getAdapter().getCount());
        assertEquals("Galaxy S9 64GB", text(row(page(main), 0), R.id.mTabsName));

        // Goes back to Home synchronously. Home's views are created anew, so the offer list is
        // looked up again instead of reusing the old reference.
        main.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView offers2 = main.findViewById(R.id.horzList);
        waitFor(() -> count(offers2) > 0);
        row(offers2, 0).findViewById(R.id.horizRootItem).performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment);
        View item = shown(main).getView();
        waitFor(() -> text(item, R.id.item_title).equals("Galaxy S9 64GB"));
        CountdownView cd = item.findViewById(R.id.countDownItemReview);
        assertEquals(View.VISIBLE, cd.getVisibility());
        // 86400000 ms is one day, so the offer on this product must have more than four days left.
        assertTrue(cd.getRemainTime() > 4 * 86400000L);
    }

    // ---- 2. Offers

    @Test
    public void offersGridShowsPricesCountdownAndOpensProduct() {
        MainActivity main = openMain();
        nav(main, R.id.nav_offers);
        assertTrue(shown(main) instanceof OffersFragment);
        AdapterView<?> grid = main.findViewById(R.id.homeGrid);
        // The offers screen lists three offers; the third cell is built straight from the adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("Fast charger 18", text(cell, R.id.offer_grid_item_name));
        assertEquals("12.0000 JOD", text(cell, R.id.gridOldPrice));
        assertEquals("9.5000 JOD", text(cell, R.id.gridPrice));
        CountdownView cd = cell.findViewById(R.id.countDown);
        // The countdown must show between one and two days left, 86400000 and 172800000 ms.
        waitFor(() -> cd.getRemainTime() > 86400000L && cd.getRemainTime() < 2 * 86400000L);
        tapItem(grid, 2);
        waitFor(() -> shown(main) instanceof ItemReviewFragment
                && text(shown(main).getView(), R.id.item_title).equals("Fast charger 18W"));
        // The details screen shows the special price with four decimals.
        assertEquals("9.5000 JOD", text(shown(main).getView(), R.id.item_price));
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.countDownItemReview).getVisibility());
    }

    // ---- 3. Categories

    @Test
    public void categoriesShowSubsAndASubOpensItsTab() {
        MainActivity main = openMain();
        AdapterView<?> list = categories(main);
        assertEquals("Used phones", text(list.getAdapter().getView(2, null, list), R.id.listCatName));
        // Tapping a category with subcategories swaps the list for them, so the same list now
        // holds two entries.
        tapItem(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("iPhone", text(list.getAdapter().getView(1, null, list), R.id.listCatName));
        // Tapping the second subcategory opens its parent's tabs with the pager on index 1: the
        // subcategory index is also the tab index.
        tapItem(list, 1);
        waitFor(() -> shown(main) instanceof TabsFragment);
        assertEquals(1, ((ViewPager) shown(main).getView().findViewById(R.id.tabsPager)).getCurrentItem());
        assertEquals("iPhone X 64GB", text(row(page(main), 0), R.id.mTabsName));
    }

    @Test
    public void categoryWithoutSubsOpensItsProducts() {
        MainActivity main = openMain();
        AdapterView<?> list = categories(main);
        // The fourth category has no subcategories, so the tap opens its product list directly.
        tapItem(list, 3);
        waitFor(() -> shown(main) instanceof TabsFragment);
        assertEquals("Store credit", text(main, R.id.barTitle));
        RecyclerView rv = page(main);
        assertEquals(2, count(rv));
        assertEquals("Wallet Credit 10", text(row(rv, 0), R.id.mTabsName));
    }

    // ---- 4. Product lists

    @Test
    public void emptyCategoryTabShowsNoItems() {
        MainActivity main = openMain();
        assertEquals("Fast charger 18W", text(row(homeCategory(main, 1), 0), R.id.mTabsName));
        ((ViewPager) shown(main).getView().findViewById(R.id.tabsPager)).setCurrentItem(2);
        waitFor(() -> main.getString(R.string.no_item_msg).equals(toast()));
    }

    @Test
    public void usedItemsListShowsDetailsCallsAndFilters() {
        // The permission is granted first, so the call tap is expected to start a dial intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = openMain();
        // The third home category lists used items, which have their own row layout.
        RecyclerView rv = homeCategory(main, 2);
        // Count before filtering, to compare with the filtered count.
        int all = count(rv);
        View used = row(rv, 0);
        assertEquals("Used Galaxy S7", text(used, R.id.usedTitle));
        assertEquals("Irbid", text(used, R.id.usedPlace));
        assertEquals("1", text(used, R.id.usedImgCount));
        assertTrue(text(used, R.id.usedCmntCount).matches("\\d+"));
        used.findViewById(R.id.usedCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0781234567", dial.getDataString());
        row(rv, 1).findViewById(R.id.usedCall).performClick();
        // A listing with no phone number shows the not-available toast and starts nothing.
        assertEquals(main.getString(R.string.sorr_notav), toast());

        // The search controls belong to the screen, not to a row, so they are found from the
        // window's decor view.
        View tab = main.getWindow().getDecorView();
        tab.findViewById(R.id.showSerUsedBtn).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.SerLinerUsed).getVisibility());
        ((EditText) tab.findViewById(R.id.serBarUsedTxt)).setText("iphone 6");
        assertTrue(count(rv) > 0 && count(rv) < all);
        assertEquals("Used iPhone 6", text(row(rv, 0), R.id.usedTitle));
    }

    // ---- 5. Search

    @Test
    public void searchChecksTheQueryAndShowsMatches() {
        MainActivity main = search("");
        // An empty query shows a toast and leaves Home in place.
        assertEquals(main.getString(R.string.ser_text_msg), toast());
        assertTrue(shown(main) instanceof competition.action.optimalsolutionjo.com.competitionaction.fragments.HomeFragment);

        main = search("zebra");
        TextView msg = shown(main).getView().findViewById(R.id.serTxt);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("No products match 'zebra'", msg.getText().toString());

        MainActivity m = openMain();
        EditText field = m.findViewById(R.id.serEText);
        field.setText("iphone x");
        // 6 is EditorInfo.IME_ACTION_DONE; pressing the keyboard action runs the search like the
        // button, and the field is cleared afterwards.
        field.onEditorAction(6);
        waitFor(() -> shown(m) instanceof SearchFragment);
        assertEquals("", field.getText().toString());
        RecyclerView rv = shown(m).getView().findViewById(R.id.recSer);
        waitFor(() -> count(rv) > 0);
        row(rv, 0).performClick();
        waitFor(() -> shown(m) instanceof ItemReviewFragment && text(shown(m).getView(), R.id.item_title).equals("iPhone X 64GB"));
    }

    // ---- 5b. Failed loads and replies after leaving (home, offers, categories, search)

    @Test
    public void offlineScreensHideLoadingAndSayNetworkError() {
        offline(() -> {
            // Holder array so the activity opened inside one lambda can be used by the following
            // ones.
            MainActivity[] main = new MainActivity[1];
            netError(() -> main[0] = openMain());
            netError(() -> nav(main[0], R.id.nav_offers));
            netError(() -> nav(main[0], R.id.nav_categories));
            netError(() -> {
                ((EditText) main[0].findViewById(R.id.serEText)).setText("iphone");
                main[0].findViewById(R.id.serBtn).performClick();
            });
        });
    }

    @Test
    public void bannerFailuresStillLoadOffersAndCategories() throws Exception {
        // a banner image that fails, no banner, a status other than 200, a reply that is not JSON
        String[] bodies = {"{\"status\":\"200\",\"dataObject\":[{\"name\":\"gone.png\"}]}",
                "{\"status\":\"200\",\"dataObject\":[]}", "{\"status\":\"500\"}", "<html>busy</html>"};
        for (String body : bodies) {
            // Each pass runs the whole home, offers and categories flow with one of the bodies as
            // the banner reply, and each step must also end with no dialog left.
            answering("203.0.113.10", 200, body, () -> {
                MainActivity main = openMain();
                RecyclerView cats = main.findViewById(R.id.recHome);
                waitFor(() -> count(cats) == 4 && noDialog());
                nav(main, R.id.nav_offers);
                AdapterView<?> grid = main.findViewById(R.id.homeGrid);
                waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && noDialog());
                categories(main);
                waitFor(AppTestBase::noDialog);
            });
        }
    }

    @Test
    public void leavingScreensBeforeTheirRepliesKeepsTheAppRunning() throws Exception {
        MainActivity main = openMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction calls the drawer menu's listener as a tap on that item would.
        Runnable[] opens = {() -> menu.performIdentifierAction(R.id.nav_offers, 0), () -> menu.performIdentifierAction(R.id.nav_categories, 0), () -> {
            ((EditText) main.findViewById(R.id.serEText)).setText("zebra");
            main.findViewById(R.id.serBtn).performClick();
        }};
        for (Runnable open : opens) {
            open.run();
            // the screen sends its request, and the user goes back before any reply
            main.getSupportFragmentManager().executePendingTransactions();
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        // every request in flight comes back, and the image loader's batched replies (100 ms) run
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue"), current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        Set<?> pending = (Set<?>) current.get(queue.get(AppSingleton.getInstance(main)));
        waitFor(() -> {
            // Each poll advances the main looper by 300 ms, so delivered replies and the image
            // loader's batches run before the set is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Locks the set, as the queue does when it adds or removes requests from its own
            // threads.
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
        // Still on Home means no late reply opened a screen or stopped the activity.
        assertTrue(shown(main) instanceof HomeFragment);
    }

    // ---- 6. Product details

    @Test
    public void productDetailsShowsDataAndShares() {
        MainActivity main = openMain();
        View v = product(main, "Galaxy S9 64GB").getView();
        assertEquals("Galaxy S9 64GB", text(main, R.id.barTitle));
        // Details show the price with two decimals, unlike the four used in lists.
        assertEquals("219.00 JOD", text(v, R.id.item_price));
        assertEquals("Samsung Galaxy S9, 64 GB, dual SIM.", text(v, R.id.descTxt));
        // Signed out, the heart has no resource drawable, so drawable() gives 0.
        assertEquals(0, drawable(v.findViewById(R.id.add_fav_btn)));
        assertTrue(((SliderLayout) v.findViewById(R.id.imageSlider)).getCurrentSlider().getUrl()
                .startsWith("https://shop.example/media/catalog/product/101_"));
        RecyclerView specs = v.findViewById(R.id.recItem);
        // This product has twelve spec rows, and the additional-info header is visible.
        assertEquals(12, count(specs));
        assertEquals(View.VISIBLE, v.findViewById(R.id.addInfo).getVisibility());

        v.findViewById(R.id.shareFloat).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://shop.example/index.php/en/catalog/product/view/id/101", send.getStringExtra(Intent.EXTRA_TEXT));
        // a shop product has no seller to call: the call button stays hidden
        assertEquals(View.GONE, v.findViewById(R.id.callFloat).getVisibility());
    }

    @Test
    public void productWithoutSpecsOrPhoneHidesThemAndRefusesCall() {
        MainActivity main = openMain();
        row(homeCategory(main, 2), 1).findViewById(R.id.usedRootItem).performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment && text(shown(main).getView(), R.id.item_title).equals("Used iPhone 6"));
        View v = shown(main).getView();
        assertEquals("80.00 JOD", text(v, R.id.item_price));
        // No spec rows, and the additional-info header is invisible rather than gone.
        assertEquals(0, count((RecyclerView) v.findViewById(R.id.recItem)));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.addInfo).getVisibility());
        v.findViewById(R.id.callFloat).performClick();
        assertEquals(main.getString(R.string.sorr_notav), toast());
        // The call tap showed only the toast; no activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- 7. Cart

    @Test
    public void addToCartSignedOutAsksToSignIn() {
        MainActivity main = openMain();
        product(main, "Pixel 3 XL").getView().findViewById(R.id.add_cart_btn).performClick();
        // Signed out, the cart button shows the sign-in message.
        assertEquals(main.getString(R.string.sign_in_msg), toast());
    }

    @Test
    public void addToCartSignedInStoresItAndUpdatesBadge() {
        signInSami();
        MainActivity main = openMain();
        product(main, "Wireless headphones").getView().findViewById(R.id.add_cart_btn).performClick();
        waitFor(() -> main.getString(R.string.success_msg).equals(toast()));
        // The badge is read once the add succeeds and must be a positive number.
        String badge = text(main, R.id.cart_count);
        assertTrue(Integer.parseInt(badge) > 0);
        // A new activity must show the same badge, so the count comes from stored or server data,
        // not from the old activity's state.
        MainActivity again = openMain();
        waitFor(() -> text(again, R.id.cart_count).equals(badge));
    }

    // ---- 8. Wish list

    @Test
    public void wishListFromProductIsStoredAndFillsHeart() {
        signInSami();
        MainActivity main = openMain();
        View v = product(main, "Pixel 3 XL").getView();
        v.findViewById(R.id.add_fav_btn).performClick();
        // The confirmation toast begins with the product name; the heart is then filled.
        waitFor(() -> toast() != null && toast().startsWith("Pixel 3 XL"));
        assertEquals(R.drawable.add_fav_img_fill, drawable(v.findViewById(R.id.add_fav_btn)));
        MainActivity again = openMain();
        // Opening the product again from a new activity still shows the filled heart.
        View w = product(again, "Pixel 3 XL").getView();
        assertEquals(R.drawable.add_fav_img_fill, drawable(w.findViewById(R.id.add_fav_btn)));
    }

    @Test
    public void wishListFromUsedListShowsMessageAndFillsHeart() {
        signIn("2", "Lina Khalil", "lina@example.com", "654321", "962781234567");
        MainActivity main = openMain();
        // Second listing in the used list; its heart uses a different drawable from the details
        // screen.
        View heart = row(homeCategory(main, 2), 1).findViewById(R.id.usedHart);
        heart.performClick();
        waitFor(() -> toast() != null && toast().startsWith("Used iPhone 6"));
        assertEquals(R.drawable.filled_hart, drawable(heart));
    }

    // ---- 9. Reviews

    @Test
    public void reviewsSignedOutListThemAndHideTheForm() {
        MainActivity main = openMain();
        // Reviews are reached from details by toComments here, commentFloat and linearComment
        // below.
        product(main, "Galaxy S9 64GB").getView().findViewById(R.id.toComments).performClick();
        waitFor(() -> shown(main) instanceof UserReviewFragment);
        View v = shown(main).getView();
        AdapterView<?> list = v.findViewById(R.id.reviewList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The last entry is the oldest seeded review.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Lina Khalil", text(last, R.id.revName));
        assertEquals("Great phone, fast delivery.", text(last, R.id.revComment));
        assertEquals("2024-05-01 10:00:00", text(last, R.id.revDate));
        // Signed out, the review form is gone.
        assertEquals(View.GONE, v.findViewById(R.id.reviewCard).getVisibility());

        MainActivity m = openMain();
        product(m, "iPhone 8").getView().findViewById(R.id.commentFloat).performClick();
        waitFor(() -> shown(m) instanceof UserReviewFragment);
        TextView empty = shown(m).getView().findViewById(R.id.reviewEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A product with no reviews shows the empty text.
        assertEquals(m.getString(R.string.no_one), empty.getText().toString());
    }

    @Test
    public void reviewSignedInRefusesEmptyTextAndStoresOneWithRating() {
        signInSami();
        MainActivity main = openMain();
        product(main, "Fast charger 18W").getView().findViewById(R.id.linearComment).performClick();
        waitFor(() -> shown(main) instanceof UserReviewFragment);
        View v = shown(main).getView();
        AdapterView<?> list = v.findViewById(R.id.reviewList);
        waitFor(() -> list.getAdapter() != null);
        // Signed in, the form is visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.reviewCard).getVisibility());
        EditText msg = v.findViewById(R.id.msgRev);
        v.findViewById(R.id.btnRev).performClick();
        // An empty review puts an error on the field when the button is tapped.
        assertEquals(main.getString(R.string.review_err), msg.getError().toString());

        // nanoTime makes the text unique per run, so finding it on top proves that this run's
        // review was stored.
        String text = "Charges my phone fast " + System.nanoTime();
        msg.setText(text);
        ((SimpleRatingBar) v.findViewById(R.id.ratingPrdct)).setRating(4);
        v.findViewById(R.id.btnRev).performClick();
        // After a successful post the app returns to the details screen, which is then used to
        // reopen the reviews.
        waitFor(() -> "Thank you, your review was added".equals(toast()) && shown(main) instanceof ItemReviewFragment);
        shown(main).getView().findViewById(R.id.linearComment).performClick();
        waitFor(() -> shown(main) instanceof UserReviewFragment);
        AdapterView<?> list2 = shown(main).getView().findViewById(R.id.reviewList);
        waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() > 0);
        // The newest review is listed first.
        View top = list2.getAdapter().getView(0, null, list2);
        assertEquals("Sami Haddad", text(top, R.id.revName));
        assertEquals(text, text(top, R.id.revComment));
    }

    // ---- 10. Errors and late replies in lists, details and reviews

    /** Opens the screen for the product as the app's lists do, with no wait. */
    static <F extends Fragment> F open(MainActivity main, F screen, int itemId) {
        // Commits the replacement and runs it at once, so the fragment's view exists when the
        // method returns. The back-stack entry lets popBackStackImmediate return to the previous
        // screen.
        Bundle args = new Bundle();
        args.putInt("itemId", itemId);
        screen.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_cont, screen).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    @Test
    public void productDetailsEndTheirDialogsOnErrorsAndLateReplies() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // Offline details load, then an offline heart tap on the screen that failed.
        failsOffline(() -> open(main, new ItemReviewFragment(), 101));
        failsOffline(() -> shown(main).getView().findViewById(R.id.add_fav_btn).performClick());
        // a product the shop no longer has
        open(main, new ItemReviewFragment(), 999);
        // An unknown product id must still close its loading dialog.
        waitFor(AppTestBase::dialogGone);
        // replies that come after the user left the screen
        answered("productdetails?product_id=101&", () -> {
            open(main, new ItemReviewFragment(), 101);
            main.getSupportFragmentManager().popBackStackImmediate();
        });
        for (int button : new int[] {R.id.add_fav_btn, R.id.add_cart_btn}) {
            View v = open(main, new ItemReviewFragment(), 102).getView();
            // Waits for the details to load before tapping, so the button's own request is the one
            // answered after leaving.
            waitFor(() -> text(v, R.id.item_title).equals("Pixel 3 XL"));
            // The request awaited depends on the button: the wish list for the heart and the cart
            // add for the cart button.
            answered(button == R.id.add_fav_btn ? "addwishlist" : "cart/add", () -> {
                v.findViewById(button).performClick();
                main.getSupportFragmentManager().popBackStackImmediate();
            });
        }
    }

    @Test
    public void reviewsEndTheirDialogsOnErrorsAndListTheNewOne() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // First load offline, then again online to get the baseline count.
        failsOffline(() -> open(main, new UserReviewFragment(), 111));
        View v = open(main, new UserReviewFragment(), 111).getView();
        AdapterView<?> list = v.findViewById(R.id.reviewList);
        waitFor(() -> list.getAdapter() != null);
        int n = list.getAdapter().getCount();
        ((EditText) v.findViewById(R.id.msgRev)).setText("Good value");
        // The review is submitted offline first; the text stays, so the second click resends it
        // online.
        failsOffline(() -> v.findViewById(R.id.btnRev).performClick());
        v.findViewById(R.id.btnRev).performClick();
        waitFor(() -> "Thank you, your review was added".equals(toast()));
        // The same list grows by one in place, with the new review at the top.
        assertEquals(n + 1, list.getAdapter().getCount());
        assertEquals("Good value", text(list.getAdapter().getView(0, null, list), R.id.revComment));

        // An unknown product ends its dialog and shows the empty text.
        View gone = open(main, new UserReviewFragment(), 999).getView();
        waitFor(() -> dialogGone() && gone.findViewById(R.id.reviewEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void usedListFailsOfflineAndKeepsFavouritesPricesHeartsAndSearch() throws Exception {
        signInNew();
        // Keeps the controller so the activity can be paused and resumed later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        RecyclerView cats = main.findViewById(R.id.recHome);
        waitFor(() -> count(cats) == 4);
        // The used list fails to load offline; going back synchronously returns to Home for the
        // online retry.
        failsOffline(() -> row(cats, 2).findViewById(R.id.mCatRootItem).performClick());
        main.getSupportFragmentManager().popBackStackImmediate();

        RecyclerView rv = homeCategory(main, 2);
        View xperia = row(rv, 2);
        assertEquals("Used Xperia Z5", text(xperia, R.id.usedTitle));
        // Used prices keep four decimals in this list.
        assertEquals("45.5000 JOD", text(xperia, R.id.usedPrice));
        // Not a favourite, so the empty heart drawable.
        assertEquals(R.drawable.heart_ico, drawable(xperia.findViewById(R.id.usedHart)));

        failsOffline(() -> row(rv, 0).findViewById(R.id.usedHart).performClick());
        // A heart tapped offline stays empty.
        assertEquals(R.drawable.heart_ico, drawable(row(rv, 0).findViewById(R.id.usedHart)));
        row(rv, 0).findViewById(R.id.usedHart).performClick();
        waitFor(() -> toast().startsWith("Used Galaxy S7"));
        // the holder bound again to the next listing, as scrolling does
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 1);
        // The toast names the listing now bound, so the heart handler must use the holder's
        // current position.
        holder.itemView.findViewById(R.id.usedHart).performClick();
        waitFor(() -> toast().startsWith("Used iPhone 6"));

        // Pause and resume must not leave a loading dialog behind.
        app.pause().resume();
        waitFor(AppTestBase::dialogGone);
        main.findViewById(R.id.showSerUsedBtn).performClick();
        ((EditText) main.findViewById(R.id.serBarUsedTxt)).setText("xperia");
        // The filter keeps only the one matching listing.
        assertEquals(1, count(rv));
    }

    @Test
    public void searchListHidesAZeroOldPriceAndShowsTheNextOne() {
        MainActivity main = search("charger");
        waitFor(() -> shown(main) instanceof SearchFragment && shown(main).getView() != null);
        RecyclerView rv = shown(main).getView().findViewById(R.id.recSer);
        waitFor(() -> count(rv) > 2);
        // -1 until the loop finds each name among the results.
        int zero = -1, special = -1;
        for (int i = 0; i < count(rv); i++) {
            String name = text(row(rv, i), R.id.mTabsName);
            if (name.equals("Used Xperia Z5")) zero = i;
            if (name.equals("Fast charger 18W")) special = i;
        }
        // The holder for the item whose old price is zero, which the list hides.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(zero);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.mTabsOldPrice).getVisibility());
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, special);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.mTabsOldPrice).getVisibility());
        assertEquals("9.50 JOD", text(holder.itemView, R.id.mTabsOldPrice));
    }
}
