/*
 * Lets the user choose the app language (English or Arabic) and turn notifications on or off,
 * using pairs of toggle buttons that behave like radio buttons. It also opens the user-data screen
 * when a user is stored. onCreateView reads the saved language from DBConHelper and checks the
 * matching toggles through setLang before any listener exists, then attaches the listeners in
 * setOnClick. Each pair's listeners keep the partner toggle opposite and repaint through sw or
 * swNot. A language change is written to the database by changeLang, which relaunches the app.
 * langState and notifState carry the chosen side into the repaint methods.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import competition.action.optimalsolutionjo.com.competitionaction.MainActivity;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingFragment extends Fragment {
    private static final String TAG="SETTINGSFRAG";
    private ToggleButton enBtn,arBtn;
    private ToggleButton enableTogl,disableTogl;
    private TextView barTitle;
    private DBConHelper db;
    private TableRow tableLang,tableNot;
    ToggleButton tg;
    String CurrentLang;
    View Root;
    private Button ChangePass;
    /**
     * 0 means English or notifications enabled, and 1 means Arabic or notifications disabled. Both
     * start at 0.
     */
    private int langState=0,notifState=0;

    /**
     * SDK level of the running device, read when the fragment is constructed.
     */
    final int version = Build.VERSION.SDK_INT;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Any failure during setup is logged, and the layout is still returned without the
        // remaining setup.
        try{
            enBtn = Root.findViewById(R.id.enTogl);
            arBtn = Root.findViewById(R.id.arTogl);
            enableTogl = Root.findViewById(R.id.enableTogl);
            disableTogl = Root.findViewById(R.id.disableTogl);
            ChangePass=Root.findViewById(R.id.ChangePass);
            barTitle = getActivity().findViewById(R.id.barTitle);
            barTitle.setText(getString(R.string.bar_title_Setting));
            functions.setTitleSize(getActivity(),barTitle);
            db=new DBConHelper(getActivity());
            CurrentLang=db.getLang().get("lang_name").toString();
            try{
                // The change-password button is shown only when a user record is stored. INVISIBLE
                // keeps the button's space in the layout.
                if (db.getUser().isEmpty()){
                    ChangePass.setVisibility(View.INVISIBLE);
                }else {
                    ChangePass.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Order matters here. setLang checks toggles while no listener is attached yet, so
            // restoring the saved state neither repaints through the listeners nor calls
            // changeLang and restarts the app.
            setLang();
            setOnClick();
            setClick();
            // langState still holds its initial 0 at this point, so sw paints the English toggle
            // as the selected one.
            if (CurrentLang.equals("en")){
                sw();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return Root;
    }
    /**
     * Checks only the toggle that matches the stored language and the saved notification setting.
     * The partner toggle keeps whatever state the layout gives it.
     */
    void setLang(){
        Log.i(TAG,CurrentLang);
        (CurrentLang.equals("en") ? enBtn : arBtn).setChecked(true);
        (functions.isNotification(getActivity()) ? enableTogl : disableTogl).setChecked(true);
    }
    /**
     * Runs after the listeners are attached, so unchecking a partner here fires that partner's
     * listener. The listener repaints, and for enBtn it also calls changeLang.
     */
    void setClick(){
        if (enBtn.isChecked()) arBtn.setChecked(false);
        if (arBtn.isChecked()) enBtn.setChecked(false);

        if (enableTogl.isChecked())disableTogl.setChecked(false);
        if (disableTogl.isChecked())enableTogl.setChecked(false);
    }

    void setOnClick(){
        enBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked fires a listener only when the state actually changes. The partner's
                // listener therefore runs once and its mirroring call back here does nothing,
                // which stops the two from looping.
                arBtn.setChecked(!isChecked);
                langState=0;
                // changeLang runs on every change of enBtn, whether it becomes checked or
                // unchecked.
                sw();
                changeLang();
            }
        });
        arBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing enBtn here fires enBtn's listener, which calls changeLang. So a tap on
                // arBtn also switches the stored language and restarts the app.
                enBtn.setChecked(!isChecked);
                langState=1;
                sw();
            }
        });
        enableTogl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the partner the same way as the language pair does. swNot both repaints
                // the toggles and saves the setting.
                disableTogl.setChecked(!isChecked);
                notifState=0;
                swNot();
            }
        });
        disableTogl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableTogl.setChecked(!isChecked);
                notifState=1;
                swNot();
            }
        });
        ChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UserDataFragment fragment1 = new UserDataFragment();
                    FragmentManager fragmentManager11 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction11 = fragmentManager11.beginTransaction();
                    fragmentTransaction11.replace(R.id.fragment_cont, fragment1);
                    // Added to the back stack so that Back returns to this settings screen.
                    fragmentTransaction11.addToBackStack("profileFg11");
                    fragmentTransaction11.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    void changeLang(){
        List<String> DBKey = new ArrayList<>();
        List<String> DBVal = new ArrayList<>();
        DBKey.add("lang_name");
        // Flips the stored language: "en" becomes "ar", and any other stored value becomes "en".
        DBVal.add(db.getLang().get("lang_name").equals("en")? "ar" : "en");
        db.insertLang(toMap(DBKey, DBVal));
        try {
            // Relaunches the app's launcher activity so the new language is picked up at start.
            // Finishing the current activity removes the old screen.
            Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            getActivity().finish();
        }catch (Exception ne){
            ne.printStackTrace();
        }
    }
    /**
     * Pairs keys and values by index, with keys driving the loop. values must therefore be at
     * least as long as keys, and a repeated key keeps its last value.
     */
    private Map toMap(List<String> keys, List<String> values){
        Map param = new HashMap();;
        for (int i=0;i<keys.size();i++){
            param.put(keys.get(i).toString(),values.get(i).toString());
        }
        return param;
    }
    /**
     * With langState 0, paints enBtn as selected (white text, toggle_btn) and arBtn as unselected
     * (black text, toggle1_btn). Any other value paints the reverse.
     */
    void sw() {
        if (langState == 0) {

            arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            CurrentLang.equals("ar");
        } else {

            arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
        }
    }
    /**
     * Repaints and persists: notifState 0 (enable) stores true, and any other value stores false.
     */
    void swNot(){

        // Uses the same colour scheme as sw: the chosen toggle gets white text and toggle_btn.
        if (notifState == 0) {
            disableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            enableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            disableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
            enableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            functions.saveNotification(getActivity(),true);
            CurrentLang.equals("ar");
        } else {
            functions.saveNotification(getActivity(),false);
            disableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            enableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            disableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            enableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));

        }

    }
    /**
     * When state is true or the stored language is not "en", switches the activity's resources to
     * an English locale and restarts MainActivity. Otherwise it does nothing apart from logging
     * the current locale.
     */
    void setLocal(boolean state){
        Log.i(TAG,"this Lang"+getResources().getConfiguration().locale.toString());
        if (state||!CurrentLang.equals("en")){
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
            Intent i = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(i);
            getActivity().finish();
        }
    }
    /**
     * Produces the same look as sw's else branch, with arBtn shown as selected and enBtn as
     * unselected.
     */
    void setColor() {
        arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
        enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
    }
}
