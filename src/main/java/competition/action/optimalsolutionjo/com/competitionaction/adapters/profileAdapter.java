/*
 * Lists profile menu rows by name in a RecyclerView and turns a tap into navigation by the row's
 * position. The eight positions map to UserDataFragment, MyAuctionsFragment, CartFragment,
 * OrderListFragment, SettingFragment, AddAdvFragment, MyAdvFragment and WalletHistoryFragment.
 * Each tap replaces the fragment in fragment_cont and adds the transaction to the back stack. The
 * destination comes from the position, not from the row's content, so the order of the data list
 * has to match the switch cases. When the stored language name is "ar", each row's arrow is turned
 * 180 degrees.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AddAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CartFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.MyAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.MyAuctionsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.OrderListFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SettingFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.UserDataFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.WalletHistoryFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.profileItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.List;

public class profileAdapter extends RecyclerView.Adapter<profileAdapter.recHelper> {

    private List<profileItem> data;
    private LayoutInflater inf;
    private Context cnx;
    private Boolean toUpdate;
    /**
     * Made once per adapter. Every holder uses it for the language check when it is built.
     */
    private DBConHelper db;

    public profileAdapter(Context cnx, List<profileItem> data, Boolean toUpdate) {
        this.cnx = cnx;
        this.data = data;
        this.toUpdate = toUpdate;
        this.inf = LayoutInflater.from(this.cnx);
        this.db = new DBConHelper(this.cnx);
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View parView = inf.inflate(R.layout.profile_item, parent, false);
        return new recHelper(parView);
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        profileItem curr = data.get(position);

        // Only the name is bound here; the arrow's rotation is fixed when the holder is created.
        holder.rowName.setText(curr.getRowName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView rowName;
        private View cont;
        private ImageView img;

        public recHelper(View itemView) {
            super(itemView);

            this.rowName = itemView.findViewById(R.id.profileText);
            this.cont = itemView.findViewById(R.id.profItem);
            this.img = itemView.findViewById(R.id.arrowUserDdata);

            this.cont.setOnClickListener(this);

            // The language is read once per holder. A recycled holder keeps the rotation it got at
            // creation.
            if (db.getLang().get("lang_name").equals("ar")) {

                rotate(180);
            }
        }

        @Override
        public void onClick(View v) {
            FragmentTransaction transaction;

            // The third row (position 2) opens CartFragment. Positions of 8 or more, and -1 when
            // the holder has no position, match no case, so the tap does nothing.
            switch (getAdapterPosition()) {
                case 0:
                    UserDataFragment nextFrag = new UserDataFragment();
                    // Every case casts the Context to FragmentActivity, so the adapter must be
                    // built with an activity context.
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag);
                    transaction.addToBackStack("UserData1");
                    transaction.commit();
                    break;
                case 1:
                    MyAuctionsFragment nextFrag1 = new MyAuctionsFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag1);
                    transaction.addToBackStack("MYAuc1");
                    transaction.commit();
                    break;
                case 2:
                    CartFragment nextFrag2 = new CartFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag2);
                    transaction.addToBackStack("CartOne1");
                    transaction.commit();
                    break;
                case 3:
                    OrderListFragment nextFrag3 = new OrderListFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag3);
                    transaction.addToBackStack("OrderList1");
                    transaction.commit();
                    break;
                // The braces in cases 4 to 7 only scope the local variable. Each case works like
                // the ones above.
                case 4: {
                    SettingFragment nextFrag4 = new SettingFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag4);
                    transaction.addToBackStack("Setting1");
                    transaction.commit();
                }
                break;
                case 5: {
                    AddAdvFragment nextFrag5 = new AddAdvFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag5);
                    transaction.addToBackStack("AddAdvFragment");
                    transaction.commit();
                }
                break;
                case 6: {
                    MyAdvFragment nextFrag6 = new MyAdvFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag6);
                    // Cases 5 and 6 share the back stack name "AddAdvFragment". A pop by that name
                    // reaches the most recent of the two.
                    transaction.addToBackStack("AddAdvFragment");
                    transaction.commit();
                }
                break;
                case 7: {
                    WalletHistoryFragment nextFrag7 = new WalletHistoryFragment();
                    transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, nextFrag7);
                    transaction.addToBackStack("23-AddAdvFragment");
                    transaction.commit();
                }
                break;
            }
        }

        /**
         * Sets an absolute angle rather than adding to the current one, so calling it twice with
         * 180 still leaves 180.
         */
        void rotate(int r) {
            
            img.setRotation(r);
        }
    }
}
