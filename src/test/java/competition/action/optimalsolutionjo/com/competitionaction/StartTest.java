/*
 * Two tests check the app's first screen through AppTestBase helpers: one starts it as the
 * launcher does and reads the shown fragment and the navigation drawer's menu, the other opens
 * MainActivity and waits for the three Home lists to fill.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Test;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** The launcher's SplashActivity leads to MainActivity with Home, signed out. */
    @Test
    public void splashOpensHomeSignedOut() {
        MainActivity main = startApp();
        assertTrue(shown(main) instanceof HomeFragment);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // While signed out, the menu item with id nav_log_out carries the log-in title, so
        // comparing its title with slid_log_in is the signed-out check.
        assertEquals(main.getString(R.string.slid_log_in), menu.findItem(R.id.nav_log_out).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_Auction).isVisible());
    }

    /** Home fills from the local server: banners from the admin API on 203.0.113.10, categories and offers from the https shop. */
    @Test
    public void homeFillsFromBothServers() {
        MainActivity main = openMain();
        ViewPager banners = main.findViewById(R.id.homePagerBanner);
        RecyclerView categories = main.findViewById(R.id.recHome);
        RecyclerView offers = main.findViewById(R.id.horzList);
        // Each adapter is null until it is set, so its null check must come before its count; the
        // condition holds only once all three lists have at least one item.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0
                && categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0
                && offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
    }
}
