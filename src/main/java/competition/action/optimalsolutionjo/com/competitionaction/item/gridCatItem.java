/*
 * Holds a name and a url in public, non-final fields, so callers can change them directly as well
 * as read them through the getters.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class gridCatItem {
    public String name;
    public String url;

    public gridCatItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
