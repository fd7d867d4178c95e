package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity to show some branding information for a while before starting the main activity.
 */
public class SplashActivity extends AppCompatActivity {
    private Thread thread;
    private Intent main;
    private int timeSpl;
    private DBConHelper db;
    private MediaPlayer mp;
    public static final String mypreference = "mypref";
    public static final String isFirstTime = "isFirstTime";
    private SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set screen XML file.
        setContentView(R.layout.activity_splash);

        try{
            //Initialize SharedPreferences with its name and mode.
            sharedpreferences = getSharedPreferences(mypreference,
                    Context.MODE_PRIVATE);
        }catch (Exception e){
            e.printStackTrace();
        }

        timeSpl = 2000;
        db = new DBConHelper(SplashActivity.this);
        //Check if no language is stored yet. This mean that it is a first time to open the application.
        if(db.getLang().isEmpty()){

            List k = new ArrayList();
            List v = new ArrayList();
            k.add("lang_name");
            v.add(Locale.getDefault().getLanguage());
            db.insertLang(toMap(k, v));
            functions.saveFaceId(SplashActivity.this, "0");

        }

        main = new Intent(this, MainActivity.class);
        //Hand on the extras of a tapped notification, so that MainActivity routes the push.
        main.putExtras(getIntent());
        //displays the splash screen for a while and than starts home activity.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    //Check if there is no SharedPreferences saved before.
                    // That mean the app first time opening.
                    try{
                        if(!sharedpreferences.contains(isFirstTime)){
                            //Here the first time to open the application.
                            functions.saveNotification(SplashActivity.this, true);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("isFirstTime", "isFirstTime");
                            editor.commit();
                            //Here set the displaying time to 7 seconds.
                            //That will help the app in the first time displaying the media music.
                            timeSpl = 7000;
                            //Initialize the Mp3(Media player) with the specific media file.
                            mp = MediaPlayer.create(SplashActivity.this, R.raw.ring);
                            mp.start();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    //Sleep for certain of time.
                    sleep(timeSpl);
                    //Start the Main activity intent.
                    startActivity(main);
                    //Finish the splash activity.
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }
    //This function mapping two lists into key-value Map.
    private Map toMap(List k, List v){
        Map rM = new HashMap();
        for(int i=0;i<k.size();i++){
            rM.put(k.get(i).toString(), v.get(i).toString());
        }
        return rM;
    }
}
