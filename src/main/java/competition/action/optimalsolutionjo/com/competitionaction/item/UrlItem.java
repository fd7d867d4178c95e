/*
 * Pairs a URL string with a tab title and makes the pair parcelable, writing and reading the two
 * strings in the same order, URL first.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UrlItem implements Parcelable {
    private String urlStr;
    private String tabTitle;

    public UrlItem(String urlStr, String tabTitle) {
        this.urlStr = urlStr;
        this.tabTitle = tabTitle;
    }

    /**
     * Private, so only CREATOR builds from a Parcel; the reads run left to right, URL then title.
     */
    private UrlItem(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlStr);
        dest.writeString(tabTitle);
    }

    public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
        @Override
        public UrlItem createFromParcel(Parcel in) {
            return new UrlItem(in);
        }

        @Override
        public UrlItem[] newArray(int size) {
            return new UrlItem[size];
        }
    };
}
