/*
 * Holds one row label, set by the constructor and only read afterwards.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class profileItem {
    private String rowName;

    public profileItem(String rowName) {
        this.rowName = rowName;
    }

    public String getRowName() {
        return rowName;
    }
}
