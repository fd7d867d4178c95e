package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;
import android.os.Parcelable;

/** A bid of the user; as an AuctionItem (with only the fields a bid row has) it opens the auction screen. */
public class myAuctionItem extends AuctionItem implements Parcelable {
    private String auctionbid_id;
    private String productauction_id;
    private String product_id;
    private String product_name;
    private String customer_id;
    private String customer_name;
    private String customer_email;
    private String customer_phone;
    private String customer_address;
    private String bidder_name;
    private String order_id;
    private String created_time;
    private String created_date;
    private String price;
    private String status;
    private String store_id;
    private String auctioninfo;
    private String auctionlistinfo;
    private String baseImageUrl;
    private String currentPrice;
    private String BidderName;

    public myAuctionItem(String auctionbid_id, String productauction_id, String product_id, String product_name,
            String customer_id, String customer_name, String customer_email, String customer_phone,
            String customer_address, String bidder_name, String order_id, String created_time,
            String created_date, String price, String status, String store_id,
            String auctioninfo, String auctionlistinfo, String baseImageUrl, String currentPrice,
            String BidderName) {
        super(product_id, productauction_id, product_name, baseImageUrl, null, null, null, null,
                currentPrice, null, null, null, 0, BidderName, status);
        this.auctionbid_id = auctionbid_id;
        this.productauction_id = productauction_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.customer_email = customer_email;
        this.customer_phone = customer_phone;
        this.customer_address = customer_address;
        this.bidder_name = bidder_name;
        this.order_id = order_id;
        this.created_time = created_time;
        this.created_date = created_date;
        this.price = price;
        this.status = status;
        this.store_id = store_id;
        this.auctioninfo = auctioninfo;
        this.auctionlistinfo = auctionlistinfo;
        this.baseImageUrl = baseImageUrl;
        this.currentPrice = currentPrice;
        this.BidderName = BidderName;
    }

    private myAuctionItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getStatus() {
        return status;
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

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auctionbid_id);
        dest.writeString(productauction_id);
        dest.writeString(product_id);
        dest.writeString(product_name);
        dest.writeString(customer_id);
        dest.writeString(customer_name);
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_address);
        dest.writeString(bidder_name);
        dest.writeString(order_id);
        dest.writeString(created_time);
        dest.writeString(created_date);
        dest.writeString(price);
        dest.writeString(status);
        dest.writeString(store_id);
        dest.writeString(auctioninfo);
        dest.writeString(auctionlistinfo);
        dest.writeString(baseImageUrl);
        dest.writeString(currentPrice);
        dest.writeString(BidderName);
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
