package competition.action.optimalsolutionjo.com.competitionaction;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestBase {

    static void nav(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    static <T extends Fragment> T open(MainActivity main, Class<T> type) {
        waitFor(() -> type.isInstance(shown(main)));
        return type.cast(shown(main));
    }

    static MainActivity profile() {
        signInSami();
        MainActivity main = openMain();
        nav(main, R.id.nav_profile);
        open(main, ProfileFragment.class);
        return main;
    }

    static void row(MainActivity main, int i) {
        RecyclerView r = main.findViewById(R.id.recProfile);
        r.scrollToPosition(i);
        waitFor(() -> r.findViewHolderForAdapterPosition(i) != null);
        r.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.profItem).performClick();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Job 1: the drawer's Profile shows the stored user, the wallet and points from the server, and each row opens its screen. */
    @Test
    public void profileShowsUserWalletPointsAndRows() {
        MainActivity main = profile();
        assertEquals("Sami Haddad", text(main, R.id.profileHeadNmae));
        assertEquals("sami@example.com", text(main, R.id.profileHeadTitle));
        TextView wallet = main.findViewById(R.id.prfWallet), points = main.findViewById(R.id.prfPoint);
        waitFor(() -> wallet.getVisibility() == View.VISIBLE && points.getVisibility() == View.VISIBLE);
        assertTrue(wallet.getText().toString(), wallet.getText().toString().matches("Wallet: \\d+\\.\\d\\dJOD"));
        assertTrue(points.getText().toString(), points.getText().toString().matches("Points: \\d+"));
        Class<?>[] screens = {UserDataFragment.class, MyAuctionsFragment.class, CartFragment.class, OrderListFragment.class,
                SettingFragment.class, AddAdvFragment.class, MyAdvFragment.class, WalletHistoryFragment.class};
        for (int i = 0; i < screens.length; i++) {
            row(main, i);
            open(main, screens[i].asSubclass(Fragment.class));
            main.getSupportFragmentManager().popBackStack();
            open(main, ProfileFragment.class);
        }
    }
}
