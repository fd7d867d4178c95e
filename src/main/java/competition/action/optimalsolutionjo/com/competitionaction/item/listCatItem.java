/*
 * Holds a single name in a public, mutable field.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class listCatItem {
    public String name;

    public listCatItem(String name) {
        this.name = name;
    }
}
