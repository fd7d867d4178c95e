/*
 * Holds a name, a comment and a date as three strings, set once by the constructor; the date is
 * text, not a parsed date.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class userRevItem {
    private String name;
    private String comment;
    private String date;

    public userRevItem(String name, String comment, String date) {
        this.name = name;
        this.comment = comment;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
