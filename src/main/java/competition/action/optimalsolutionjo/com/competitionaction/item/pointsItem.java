/*
 * Holds a points value with the id and name of the competition it belongs to; points is text, so
 * sorting or summing needs parsing first.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class pointsItem {
    private String points;
    private String competition_id;
    private String competition_name;

    public pointsItem(String points, String competition_id, String competition_name) {
        this.points = points;
        this.competition_id = competition_id;
        this.competition_name = competition_name;
    }

    public String getPoints() {
        return points;
    }

    public String getCompetition_name() {
        return competition_name;
    }
}
