/*
 * Carries one auction's product, price, schedule and bidder data as fourteen strings plus one int,
 * and lets Android copy it between screens through a Parcel. writeToParcel writes the fields in a
 * fixed order. The Parcel constructor reads them back in that same order by handing each read
 * straight to the main constructor, so the two lists must change together. It is protected so that
 * a subclass can read these fields first and then its own.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;
import android.os.Parcelable;

public class AuctionItem implements Parcelable {
    private String product_id;
    private String productauction_id;
    private String product_name;
    private String baseImageUrl;
    /**
     * Prices, dates and times are kept as the text given; nothing here parses or checks them.
     */
    private String init_price;
    private String start_date;
    private String end_date;
    private String end_time;
    private String currentPrice;
    private String min_interval_price;
    private String central_values;
    private String max_interval_price;
    /**
     * The only non-string field; it travels through the Parcel with writeInt and readInt, not as a
     * string.
     */
    private int usecode;
    private String bidderName;
    private String status;

    public AuctionItem(String product_id, String productauction_id, String product_name, String baseImageUrl,
            String init_price, String start_date, String end_date, String end_time,
            String currentPrice, String min_interval_price, String central_values, String max_interval_price,
            int usecode, String bidderName, String status) {
        this.product_id = product_id;
        this.productauction_id = productauction_id;
        this.product_name = product_name;
        this.baseImageUrl = baseImageUrl;
        this.init_price = init_price;
        this.start_date = start_date;
        this.end_date = end_date;
        this.end_time = end_time;
        this.currentPrice = currentPrice;
        this.min_interval_price = min_interval_price;
        this.central_values = central_values;
        this.max_interval_price = max_interval_price;
        this.usecode = usecode;
        this.bidderName = bidderName;
        this.status = status;
    }

    /**
     * Java evaluates arguments left to right, so twelve readString calls, then readInt, then two
     * more readString calls consume the Parcel in exactly the order writeToParcel wrote it; moving
     * one read, for example putting readInt after the bidder name, would shift every later value
     * into the wrong field.
     */
    protected AuctionItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt(), in.readString(), in.readString());
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProductauction_id() {
        return productauction_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    public String getInit_price() {
        return init_price;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getMin_interval_price() {
        return min_interval_price;
    }

    public String getCentral_values() {
        return central_values;
    }

    public String getMax_interval_price() {
        return max_interval_price;
    }

    public int getUsecode() {
        return usecode;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must match the argument order of the Parcel
        // constructor; writeString accepts null and readString gives null back, so null fields
        // survive the round trip.
        dest.writeString(product_id);
        dest.writeString(productauction_id);
        dest.writeString(product_name);
        dest.writeString(baseImageUrl);
        dest.writeString(init_price);
        dest.writeString(start_date);
        dest.writeString(end_date);
        dest.writeString(end_time);
        dest.writeString(currentPrice);
        dest.writeString(min_interval_price);
        dest.writeString(central_values);
        dest.writeString(max_interval_price);
        dest.writeInt(usecode);
        dest.writeString(bidderName);
        dest.writeString(status);
    }

    /**
     * Android looks up this static CREATOR to rebuild AuctionItem objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<AuctionItem> CREATOR = new Creator<AuctionItem>() {
        @Override
        public AuctionItem createFromParcel(Parcel in) {
            return new AuctionItem(in);
        }

        @Override
        public AuctionItem[] newArray(int size) {
            return new AuctionItem[size];
        }
    };
}
