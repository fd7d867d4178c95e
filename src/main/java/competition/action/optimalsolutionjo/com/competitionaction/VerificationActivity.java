/*
 * Checks the code typed by the user against the "code" extra supplied by RegActivity. On a match,
 * it sends the registration data back to RegActivity to be submitted. onCreate only applies the
 * stored language and binds the input, and vif performs the check.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.Locale;
import java.util.Map;

public class VerificationActivity extends AppCompatActivity {
    private EditText phoneEditText;
    private Intent mainIntent, regIntent;
    private Map<String, String> mData;
    private DBConHelper db;
    public static final String TAG = "RQGTAG";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBConHelper(this);
        // Change locale settings in the app.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        Configuration conf = getApplicationContext().getResources().getConfiguration();

        // Same locale step as RegActivity: a missing lang_name value makes onCreate throw before
        // the layout is set.
        conf.setLocale(new Locale(
                db.getLang().get("lang_name").toString().toLowerCase()
        ));
        getApplicationContext().getResources().updateConfiguration(conf, dm);
        setContentView(R.layout.activity_verification);
        mainIntent = new Intent(this, MainActivity.class);
        regIntent = new Intent(this, RegActivity.class);
        phoneEditText = findViewById(R.id.phoneEditText);
    }
    public void vif(View view){
        // Uses exact string equality with no trimming. A launch without extras leaves getExtras
        // null, and this line then throws.
        if(phoneEditText.getText().toString().equals(getIntent().getExtras().getString("code"))){
            toReg();
        }else{
            Toast.makeText(
                    VerificationActivity.this,
                    getString(R.string.vif_invalid)
                    ,Toast.LENGTH_LONG)
                    .show();
        }
    }

    void toReg(){
        // isReg=1 is what makes RegActivity's onCreate send the registration request.
        regIntent.putExtra("isReg", 1);
        try {
            mData = (Map<String, String>) getIntent().getExtras().getBundle("mData").getSerializable("mData");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The Bundle is forwarded as received, which keeps the
            // getBundle("mData").getSerializable("mData") nesting that RegActivity reads.
            regIntent.putExtra("mData", getIntent().getExtras().getBundle("mData"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // This activity is not finished, so it stays beneath the relaunched RegActivity.
        startActivity(regIntent);

    }
}
