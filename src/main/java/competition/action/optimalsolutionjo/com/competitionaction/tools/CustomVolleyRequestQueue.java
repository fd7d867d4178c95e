package competition.action.optimalsolutionjo.com.competitionaction.tools;

import android.content.Context;

/**
 * Gives the adapters the shared Volley queue of AppSingleton.
 */
public class CustomVolleyRequestQueue {
    public static AppSingleton getInstance(Context context) {
        return AppSingleton.getInstance(context);
    }
}
