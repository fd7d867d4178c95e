/*
 * Holds one order line as five strings; nothing here derives totalPrice from price and qnt, so all
 * three come from the caller as text and are stored exactly as given.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class orderItem {
    private String title;
    private String price;
    private String qnt;
    private String totalPrice;
    private String imgUrl;

    public orderItem(String title, String price, String qnt, String totalPrice, String imgUrl) {
        this.title = title;
        this.price = price;
        this.qnt = qnt;
        this.totalPrice = totalPrice;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getQnt() {
        return qnt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
