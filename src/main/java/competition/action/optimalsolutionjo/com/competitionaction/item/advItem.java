/*
 * Holds one advertised product's listing data as thirteen strings and makes it parcelable so it
 * can be passed between screens. The constructor's parameter order is also the Parcel order:
 * writeToParcel writes the fields in that order, and the private Parcel constructor feeds thirteen
 * readString results, evaluated left to right, straight back into the constructor.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;
import android.os.Parcelable;

public class advItem implements Parcelable {
    private String product_id;
    private String product_name;
    private String product_type;
    private String sku;
    /**
     * Price, like every other field, is kept as the text given and never parsed here.
     */
    private String price;
    private String image;
    private String image2;
    private String image3;
    private String description;
    private String seller_name;
    private String brand;
    private String phone_number;
    private String city;

    public advItem(String product_id, String product_name, String product_type, String sku,
            String price, String image, String image2, String image3,
            String description, String seller_name, String brand, String phone_number,
            String city) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_type = product_type;
        this.sku = sku;
        this.price = price;
        this.image = image;
        this.image2 = image2;
        this.image3 = image3;
        this.description = description;
        this.seller_name = seller_name;
        this.brand = brand;
        this.phone_number = phone_number;
        this.city = city;
    }

    /**
     * Each readString must line up with its matching writeString: if writeToParcel gained an extra
     * string before seller_name but this list did not, seller_name would receive that string and
     * brand would receive the seller name.
     */
    private advItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }

    public String getBrand() {
        return brand;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getSeller_name() {
        return seller_name;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout shared with the Parcel constructor; a null field is
        // written and read back as null.
        dest.writeString(product_id);
        dest.writeString(product_name);
        dest.writeString(product_type);
        dest.writeString(sku);
        dest.writeString(price);
        dest.writeString(image);
        dest.writeString(image2);
        dest.writeString(image3);
        dest.writeString(description);
        dest.writeString(seller_name);
        dest.writeString(brand);
        dest.writeString(phone_number);
        dest.writeString(city);
    }

    /**
     * Android finds this static field by name to rebuild advItem objects, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<advItem> CREATOR = new Creator<advItem>() {
        @Override
        public advItem createFromParcel(Parcel in) {
            return new advItem(in);
        }

        @Override
        public advItem[] newArray(int size) {
            return new advItem[size];
        }
    };
}
