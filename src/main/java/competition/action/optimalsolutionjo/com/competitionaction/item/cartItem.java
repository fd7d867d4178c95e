/*
 * Holds one cart row as six strings. Count and price can be replaced through their setters after
 * construction, while imgUrl, id, rmvId and name stay as first given. Count and price stay text,
 * so any arithmetic on them needs parsing by the caller.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class cartItem {
    private String count;
    private String imgUrl;
    private String id;
    private String rmvId;
    private String name;
    private String price;

    public cartItem(String count, String imgUrl, String id, String rmvId, String name, String price) {
        this.count = count;
        this.imgUrl = imgUrl;
        this.id = id;
        this.rmvId = rmvId;
        this.name = name;
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getId() {
        return id;
    }

    public String getRmvId() {
        return rmvId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
