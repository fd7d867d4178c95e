/*
 * Holds a title, new and old prices and an image URL, set once by the constructor; the constructor
 * takes newPrice before oldPrice, so callers must pass them in that order.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class tabsItem {
    private String title;
    private String newPrice;
    private String oldPrice;
    private String imgURl;

    public tabsItem(String title, String newPrice, String oldPrice, String imgURl) {
        this.title = title;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.imgURl = imgURl;
    }

    public String getTitle() {
        return title;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getImgURl() {
        return imgURl;
    }
}
