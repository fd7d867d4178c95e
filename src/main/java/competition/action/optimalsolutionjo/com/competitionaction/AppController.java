/*
 * Keeps the running Application object in a static field when the app starts, so code without a
 * Context can reach it, and hands out the image loader held by AppSingleton for this application.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;

import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;

public class AppController extends Application {
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return AppSingleton.getInstance(this).getImageLoader();
    }
}
