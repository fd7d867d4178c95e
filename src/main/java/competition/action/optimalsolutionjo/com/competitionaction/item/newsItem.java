/*
 * Holds one news entry as four strings, id, title, image and cont, and makes it parcelable.
 * writeToParcel and the private Parcel constructor use the same order, id first, so an entry
 * passed through an Intent comes back with each value in its place.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;
import android.os.Parcelable;

public class newsItem implements Parcelable {
    private String id;
    private String title;
    private String image;
    private String cont;

    public newsItem(String id, String title, String image, String cont) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.cont = cont;
    }

    /**
     * Four reads, evaluated left to right, match the four writes in writeToParcel.
     */
    private newsItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCont() {
        return cont;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(cont);
    }

    public static final Creator<newsItem> CREATOR = new Creator<newsItem>() {
        @Override
        public newsItem createFromParcel(Parcel in) {
            return new newsItem(in);
        }

        @Override
        public newsItem[] newArray(int size) {
            return new newsItem[size];
        }
    };
}
