/*
 * Shows auctions from a List in RecyclerView rows, each with price, name, image, a countdown to
 * the auction's end and a bidder or winner line chosen by status. getTime turns the end date and
 * time into the days, hours, minutes and seconds left. onBindViewHolder converts those back to
 * milliseconds to start the row's CountdownView. When a countdown ends, a fresh AuctionFragment
 * replaces the current one. Tapping a row opens AuctionReviewFragment with that auction.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.AuctionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class aucRecAdapter extends RecyclerView.Adapter<aucRecAdapter.recHelper> {

    private Context cnx;
    private List<AuctionItem> data;
    private LayoutInflater inf;
    private ImageLoader imgLoad;
    /**
     * mils, timeList and item are overwritten by each onBindViewHolder call and hold only the row
     * currently being bound.
     */
    private Long mils;
    private List<String> timeList;
    private AuctionItem item;

    public aucRecAdapter(Context cnx, List<AuctionItem> data) {
        this.cnx = cnx;
        this.data = data;
        inf = LayoutInflater.from(this.cnx);
        imgLoad = AppController.getInstance().getImageLoader();
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.auction_item, parent, false);
        return new recHelper(v);
    }

    @Override
    public void onBindViewHolder(recHelper holder, final int position) {
        item = data.get(position);

        // As in the ad list, the last two characters of the current price are dropped; e.g. "1500"
        // shows as "15" between the order_price label and the currency.
        holder.auctionPrice.setText(cnx.getString(R.string.order_price) + " " + item.getCurrentPrice().substring(0, item.getCurrentPrice().length() - 2) + " " + cnx.getString(R.string.grid_price_currency));
        holder.auctionItemName.setText(item.getProduct_name());
        holder.img.setImageUrl(item.getBaseImageUrl(), imgLoad);

        try {

            // Date and time are joined with a space to match the "yyyy-MM-dd HH:mm:ss" pattern
            // that getTime parses.
            timeList = getTime(item.getEnd_date() + " " + item.getEnd_time());
            // SETTING THE DATE TO MILLS SECOND
            mils = TimeUnit.DAYS.toMillis(Long.parseLong(timeList.get(0)))
                    + TimeUnit.HOURS.toMillis(Long.parseLong(timeList.get(1)))
                    + TimeUnit.MINUTES.toMillis(Long.parseLong(timeList.get(2)))
                    + TimeUnit.SECONDS.toMillis(Long.parseLong(timeList.get(3)));


            // The millisecond total rebuilt from getTime's parts: e.g. 1 day, 2 h, 3 min and 4 s
            // give 86400000 + 7200000 + 180000 + 4000 = 93784000 ms. An end time already past
            // yields negative parts and a negative total.
            holder.countDownAuction.start(mils);
            // reload the auction list once the countdown finishes
            holder.countDownAuction.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    AuctionFragment aucFragment = new AuctionFragment();
                    // No addToBackStack here, unlike the row tap, so the reload swaps the fragment
                    // without adding a Back step.
                    FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_cont, aucFragment);
                    ft.commit();
                }
            });
        } catch (Exception e) {
            // An end date that fails to parse lands here, so that row's countdown is not started
            // or given an end listener.
            e.printStackTrace();
        }

        // Status "5" hides the countdown block and labels the bidder with cng_winner. Every other
        // status shows the countdown and the bidder label.
        if (!item.getStatus().equals("5")) {
            holder.counterLinear.setVisibility(View.VISIBLE);
            // A bidder name equal to the text "null" is treated as no bidder, so only the label is
            // shown.
            if (!item.getBidderName().equals("null")) {
                holder.bidderName.setText(cnx.getString(R.string.bidder) + " " + item.getBidderName());
            } else {
                holder.bidderName.setText(cnx.getString(R.string.bidder) + " ");
            }
        } else {
            holder.counterLinear.setVisibility(View.INVISIBLE);
            if (!item.getBidderName().equals("null")) {
                holder.bidderName.setText(cnx.getString(R.string.cng_winner) + " " + item.getBidderName());
            } else {
                holder.bidderName.setText(" " + "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Parses endDate with the device's default time zone and subtracts the current time. The gap
     * is split into whole days plus the remaining hours (0-23), minutes (0-59) and seconds (0-59),
     * returned as strings in that order, and leftover milliseconds are dropped. E.g. a gap of
     * 90061000 ms gives "1","1","1","1". Throws ParseException if endDate does not match the
     * pattern.
     */
    List<String> getTime(String endDate) throws ParseException {
        List<String> timeLst = new ArrayList<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        Date endAuction = dateFormat.parse(endDate);

        // GETTING DIFFERENCE FROM BOTH DATES
        long diff = endAuction.getTime() - now.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        // 24*60*60*1000 = 86400000 fits in an int, so this divisor is computed without overflow
        // before the long division.
        long diffDays = diff / (24 * 60 * 60 * 1000);

        timeLst.add(String.valueOf(diffDays));
        timeLst.add(String.valueOf(diffHours));
        timeLst.add(String.valueOf(diffMinutes));
        timeLst.add(String.valueOf(diffSeconds));

        return timeLst;
    }

    /**
     * Holds one auction row's views; the text views are made bold once at creation, and only the
     * auctionItem view is wired to clicks.
     */
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NetworkImageView img;
        private TextView auctionPrice;
        private TextView auctionItemName;
        private TextView bidderName;
        private TextView timerText;
        private CountdownView countDownAuction;
        private View view;
        private LinearLayout counterLinear;

        public recHelper(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.auctionImage);
            auctionPrice = itemView.findViewById(R.id.auctionPrice);
            auctionItemName = itemView.findViewById(R.id.auctionItemName);
            bidderName = itemView.findViewById(R.id.bidderName);
            timerText = itemView.findViewById(R.id.timerText);
            countDownAuction = itemView.findViewById(R.id.countDownAuction);
            counterLinear = itemView.findViewById(R.id.counterLinear);
            view = itemView.findViewById(R.id.auctionItem);
            auctionPrice.setTypeface(auctionPrice.getTypeface(), Typeface.BOLD);
            auctionItemName.setTypeface(auctionItemName.getTypeface(), Typeface.BOLD);
            bidderName.setTypeface(bidderName.getTypeface(), Typeface.BOLD);
            timerText.setTypeface(timerText.getTypeface(), Typeface.BOLD);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                Bundle args = new Bundle();
                // The auction is passed whole as a parcelable, its status again as a string under
                // "stData", and type 0.
                args.putParcelable("aucData", data.get(getAdapterPosition()));
                args.putInt("type", 0);
                args.putString("stData", data.get(getAdapterPosition()).getStatus());
                AuctionReviewFragment auctionReviewFragment = new AuctionReviewFragment();
                auctionReviewFragment.setArguments(args);
                FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_cont, auctionReviewFragment);
                ft.addToBackStack("ItemAucReview");
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
