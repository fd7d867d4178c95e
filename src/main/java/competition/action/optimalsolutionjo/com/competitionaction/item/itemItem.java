/*
 * Holds a title and text readable through getters, plus a public type field that callers read or
 * change directly.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class itemItem {
    private String title;
    private String text;
    public String type;

    public itemItem(String title, String text, String type) {
        this.title = title;
        this.text = text;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
