/*
 * Holds the app's C2D_MESSAGE permission name as a string constant built on the package name.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE
                = "competition.action.optimalsolutionjo.com.competitionaction.permission.C2D_MESSAGE";
    }
}
