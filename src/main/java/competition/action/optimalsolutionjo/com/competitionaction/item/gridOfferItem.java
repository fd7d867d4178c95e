/*
 * Bundles five display strings for one offer, including old and new prices and a time, in public
 * fields with no getters; every value stays as the text given.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class gridOfferItem {
    public String name;
    public String oldPrice;
    public String newPrice;
    public String time;
    public String img;

    public gridOfferItem(String name, String oldPrice, String newPrice, String time, String img) {
        this.name = name;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.time = time;
        this.img = img;
    }
}
