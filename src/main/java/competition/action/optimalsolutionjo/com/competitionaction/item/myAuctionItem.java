package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;

/**
 * A bid of the user. As an AuctionItem (with only the fields a bid row has) it opens the auction screen;
 * of the row's other keys only those the list shows are kept.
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
            String BidderName) {
        super(product_id, productauction_id, product_name, baseImageUrl, null, null, null, null,
                currentPrice, null, null, null, 0, BidderName, status);
        this.bidder_name = bidder_name;
        this.created_time = created_time;
        this.created_date = created_date;
    }

    private myAuctionItem(Parcel in) {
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
