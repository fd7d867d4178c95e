/*
 * Holds one horizontally listed product's title, description, old and new prices, image, itemId
 * and time as seven strings, all set by the constructor and only read afterwards. Prices and time
 * are kept as text, so comparing or counting down needs parsing by the caller.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class horizItem {
    private String title;
    private String desc;
    private String oldPrice;
    private String newPrice;
    private String img;
    private String itemId;
    private String time;

    public horizItem(String title, String desc, String oldPrice, String newPrice,
            String img, String itemId, String time) {
        this.title = title;
        this.desc = desc;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.img = img;
        this.itemId = itemId;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getImg() {
        return img;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTime() {
        return time;
    }
}
