/*
 * Holds a name, a price and an img string, fixed at construction; the price is text, not a number,
 * so callers format or parse it.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class detItem {
    private String name;
    private String price;
    private String img;

    public detItem(String name, String price, String img) {
        this.name = name;
        this.price = price;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }
}
