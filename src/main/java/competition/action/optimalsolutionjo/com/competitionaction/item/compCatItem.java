/*
 * Holds a title and an image URL, both set once by the constructor and only read afterwards.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class compCatItem {
    private String title;
    private String imgUrl;

    public compCatItem(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
