/*
 * Holds one transaction row: type, amount_credit, end_balance, date and detail, all as strings set
 * once by the constructor. Amounts and the balance are not computed or checked against each other
 * here; they are stored exactly as passed.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class transItem {
    private String type;
    private String amount_credit;
    private String end_balance;
    private String date;
    private String detail;

    public transItem(String type, String amount_credit, String end_balance, String date, String detail) {
        this.type = type;
        this.amount_credit = amount_credit;
        this.end_balance = end_balance;
        this.date = date;
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public String getAmount_credit() {
        return amount_credit;
    }

    public String getEnd_balance() {
        return end_balance;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }
}
