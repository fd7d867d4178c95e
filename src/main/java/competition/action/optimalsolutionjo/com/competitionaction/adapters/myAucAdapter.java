/*
 * Shows auction entries in a RecyclerView, each row with price, product name, status, created date
 * and time, bidder and an image. The image comes through the app's shared Volley ImageLoader.
 * Tapping a row parcels that entry into a Bundle and replaces the fragment in fragment_cont with
 * AuctionReviewFragment. The transaction goes onto the back stack, so Back returns to this list.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.myAuctionItem;

import java.util.List;

public class myAucAdapter extends RecyclerView.Adapter<myAucAdapter.recHelper> {

    private final List<myAuctionItem> data;
    private final Context cnx;
    private LayoutInflater inf;
    private ImageLoader imgLoad;
    /**
     * Holds only the entry bound most recently and is shared by all rows. The click handler reads
     * from data by position instead of from this field.
     */
    private myAuctionItem item;

    public myAucAdapter(Context cnx, List<myAuctionItem> data) {
        this.cnx = cnx;
        this.data = data;
        this.inf = LayoutInflater.from(this.cnx);
        // One loader is fetched here and used for every row's image.
        imgLoad = AppController.getInstance().getImageLoader();
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View parView = inf.inflate(R.layout.my_auctions_item, parent, false);
        return new recHelper(parView);
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        item = data.get(position);

        // Each value follows its label after a space, set whole so that a recycled row keeps no old
        // value. For example, a price of 25 shows the label, " 25 " and the currency string.
        holder.myAuctionPrice.setText(cnx.getString(R.string.order_price) + " " + item.getCurrentPrice() + " " + cnx.getString(R.string.grid_price_currency));
        holder.myAuctionItemName.setText(item.getProduct_name());
        holder.myAuctionStatus.setText(cnx.getString(R.string.status) + " " + item.getStatus());
        // Created date and time are joined by a single space and shown without a label.
        holder.myAuctionEndTime.setText(item.getCreated_date() + " " + item.getCreated_time());
        holder.myAuctionBidderName.setText(cnx.getString(R.string.bidder) + " " + item.getBidder_name());


        // NetworkImageView starts the load itself. Giving a recycled view a new URL replaces the
        // request it held before.
        holder.myAuctionImage.setImageUrl(item.getBaseImageUrl(), imgLoad);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private NetworkImageView myAuctionImage;
        private TextView myAuctionPrice;
        private TextView myAuctionItemName;
        private TextView myAuctionStatus;
        private TextView myAuctionEndTime;
        private TextView myAuctionBidderName;
        private TextView myAuctionStore;
        private View cont;

        public recHelper(View itemView) {
            super(itemView);

            this.myAuctionImage = itemView.findViewById(R.id.myAuctionImage);
            this.myAuctionPrice = itemView.findViewById(R.id.myAuctionPrice);
            this.myAuctionItemName = itemView.findViewById(R.id.myAuctionItemName);
            this.myAuctionStatus = itemView.findViewById(R.id.myAuctionStatus);
            this.myAuctionEndTime = itemView.findViewById(R.id.myAuctionEndTime);
            this.myAuctionBidderName = itemView.findViewById(R.id.myAuctionBidderName);
            this.myAuctionStore = itemView.findViewById(R.id.myAuctionStore);

            this.cont = itemView.findViewById(R.id.myAucItem);


            // The listener is set once per holder. The position is read at click time, so a
            // recycled holder opens the entry it currently shows.
            this.cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // getAdapterPosition returns -1 while the holder has no position, and data.get(-1)
            // throws.
            bundle.putParcelable("aucData", data.get(getAdapterPosition()));
            // The review fragment gets type 0 alongside the parcelled auction, which therefore has
            // to be Parcelable.
            bundle.putInt("type", 0);

            AuctionReviewFragment nextFrag = new AuctionReviewFragment();
            nextFrag.setArguments(bundle);
            // The cast needs the adapter to be built with a FragmentActivity context, or the tap
            // throws ClassCastException.
            FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_cont, nextFrag);
            transaction.addToBackStack("ItemAucReview");
            transaction.commit();
        }
    }
}
