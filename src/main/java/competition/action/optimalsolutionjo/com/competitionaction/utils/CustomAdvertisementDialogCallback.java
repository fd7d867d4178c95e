/*
 * CustomAdvertisementDialog calls this when its image is tapped, before dismissing the dialog.
 */
package competition.action.optimalsolutionjo.com.competitionaction.utils;

public interface CustomAdvertisementDialogCallback {
    void callback();
}
