/*
 * Extends AuctionItem with three strings from the bid row: bidder name, time and date. The public
 * constructor parses auctioninfo and hands the JSON object to a private constructor, whose super
 * call reads the auction fields from it. Parceling writes the parent's fields first and appends
 * the three extra strings after them.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bid of the user. As an AuctionItem it opens the auction screen: the auction's data comes from the
 * row's auctioninfo (the keys of a getlistauction row), the status is the bid's; of the row's other keys
 * only those the list shows are kept.
 */
public class myAuctionItem extends AuctionItem {
    private String bidder_name;
    private String created_time;
    private String created_date;

    public myAuctionItem(String auctionbid_id, String productauction_id, String product_id, String product_name,
            String customer_id, String customer_name, String customer_email, String customer_phone,
            String customer_address, String bidder_name, String order_id, String created_time,
            String created_date, String price, String status, String store_id,
            String auctioninfo, String auctionlistinfo, String baseImageUrl, String currentPrice,
            String BidderName) throws JSONException {
        // Java needs this(...) as the first statement, so the JSON is parsed inside the argument;
        // a string that is not a JSON object throws JSONException and no item is made.
        this(new JSONObject(auctioninfo), status, bidder_name, created_time, created_date);
    }

    private myAuctionItem(JSONObject auction, String status, String bidder_name, String created_time,
            String created_date) throws JSONException {
        // getString and getInt throw JSONException when a key is missing, so an auctioninfo
        // lacking, for example, usecode makes the whole construction fail.
        super(auction.getString("product_id"), auction.getString("productauction_id"), auction.getString("product_name"),
                auction.getString("baseImageUrl"), auction.getString("init_price"), auction.getString("start_date"),
                auction.getString("end_date"), auction.getString("end_time"), auction.getString("currentPrice"),
                auction.getString("min_interval_price"), auction.getString("central_values"),
                auction.getString("max_interval_price"), auction.getInt("usecode"), auction.getString("BidderName"), status);
        // bidder_name is the bid row's value and is separate from the inherited getBidderName,
        // which returns BidderName from auctioninfo.
        this.bidder_name = bidder_name;
        this.created_time = created_time;
        this.created_date = created_date;
    }

    private myAuctionItem(Parcel in) {
        // super(in) first consumes the fifteen AuctionItem values, then these three reads take the
        // strings writeToParcel appended, in the same order.
        super(in);
        bidder_name = in.readString();
        created_time = in.readString();
        created_date = in.readString();
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getBidder_name() {
        return bidder_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bidder_name);
        dest.writeString(created_time);
        dest.writeString(created_date);
    }

    /**
     * This static field hides AuctionItem.CREATOR; Android looks CREATOR up on the class recorded
     * with the parcelable, so a parceled myAuctionItem comes back as a myAuctionItem with its
     * extra strings.
     */
    public static final Creator<myAuctionItem> CREATOR = new Creator<myAuctionItem>() {
        @Override
        public myAuctionItem createFromParcel(Parcel in) {
            return new myAuctionItem(in);
        }

        @Override
        public myAuctionItem[] newArray(int size) {
            return new myAuctionItem[size];
        }
    };
}
