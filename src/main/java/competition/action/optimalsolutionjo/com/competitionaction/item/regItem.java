/*
 * Declares a type with no fields or methods; instances carry no data.
 */
package competition.action.optimalsolutionjo.com.competitionaction.item;

public class regItem {
}
