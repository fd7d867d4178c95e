/*
 * Registers a new account in two server round trips with a code check between them. Pressing
 * sign-up posts the dial code plus phone digits to the verification endpoint. If the reply carries
 * mobile_number, the form is copied into mData and passed with that value to VerificationActivity.
 * When the entered code matches, VerificationActivity relaunches this activity with isReg set to 1
 * and the same mData bundle. onCreate then posts mData to the localized register endpoint, and a
 * success reply opens LoginActivity. One progress dialog is shown before each request and hidden
 * by the listeners.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import competition.action.optimalsolutionjo.com.competitionaction.constant.countryCode;
import competition.action.optimalsolutionjo.com.competitionaction.item.regItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Registration activity
* */

public class RegActivity extends AppCompatActivity {
    private Button signUpBtn;
    private StringRequest objReq;
    private DBConHelper db;
    private EditText[] etArr;
    /**
     * One tag queues both the verification and the registration request on AppSingleton's queue.
     */
    private String REQUEST_TAG;
    public static final String TAG = "RQGTAG";
    private List<String> userData;
    /**
     * mData holds the registration parameters. setMData fills it on the sign-up path, onCreate
     * reads it back from the intent on the return path, and regReq's getParams returns it as the
     * POST body.
     */
    private Map<String,String> mData, map;
    Map<String, String> regMp;
    private TextView toSignIn, toSignUp, codeTxt;
    private Intent signInIntent;
    private SweetAlertDialog pDialog;
    private regItem rgItem;

    /**
     * regReq swaps the "/en/" segment for the stored language code, while vifURL is used as
     * written.
     */
    String regURL = "https://regapp.example/index.php/en/appdata/index/register";
    String vifURL = "https://regapp.example/index.php/en/appdata/index/varcod";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBConHelper(this);
        mData = new HashMap<>();
        // Change locale settings in the app.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        Configuration conf = getApplicationContext().getResources().getConfiguration();

        // If no lang_name value is stored, toString fails and onCreate throws before the layout is
        // set; SplashActivity inserts one on first run.
        conf.setLocale(new Locale(
                db.getLang().get("lang_name").toString().toLowerCase()
        ));
        getApplicationContext().getResources().updateConfiguration(conf, dm);
        setContentView(R.layout.activity_reg);
        //Tag that used with request.
        REQUEST_TAG = "REG";
        // Built before any click so that vifReq's response listener can add extras to it.
        vifIntent = new Intent(this, VerificationActivity.class);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        signUpBtn = findViewById(R.id.signUpBtn);
        codeTxt = findViewById(R.id.codeTxt);
        db = new DBConHelper(this);
        // Fixed slots are 0 first name, 1 last name, 2 email, 3 password and 4 phone digits, and
        // setMData and vifReq read them by these indexes.
        etArr = new EditText[5];
        etArr[0] = findViewById(R.id.firstName);
        etArr[1] = findViewById(R.id.lastName);
        etArr[2] = findViewById(R.id.Email);
        etArr[3] = findViewById(R.id.signPass);
        etArr[4] = findViewById(R.id.signPhoneNum);
        try{
            //Initialize the userData List with the user data incoming using intent.
            userData = (List<String>) getIntent().getExtras().getSerializable("userData");
            Log.i(TAG, userData.toString());
            // userData index 1 holds the full name and index 2 the email, so "first last" fills
            // "first" and "last" and drops any third word. A name with no space makes split("
            // ")[1] throw, so the catch leaves last name and email empty. A launch with no extras
            // fails at getExtras and skips the prefill.
            etArr[0].setText(userData.get(1).split(" ")[0]);
            etArr[1].setText(userData.get(1).split(" ")[1]);
            etArr[2].setText(userData.get(2));

        }catch (Exception e){
            e.printStackTrace();
        }
        regMp = new HashMap<>();
        toSignIn = findViewById(R.id.toSignIn);
        toSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInIntent = new Intent(RegActivity.this, LoginActivity.class);
                startActivity(signInIntent);
            }
        });

        codeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final countryCode cc = new countryCode();

                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(cc.getCnt());
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.i("Code", code);
                        Log.i("Code",dialCode);
                        // dialCode keeps its leading plus, and vifReq and setMData strip it when
                        // building the number.
                        codeTxt.setText(dialCode);
                        picker.dismiss();
                    }
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
        try{

            //Check if the activity was called back from the verification activity.
            if(getIntent().getExtras().getInt("isReg") == 1){
                // mData arrives nested in a Bundle under the same key, exactly as
                // VerificationActivity forwards it.
                mData = (Map<String,String>)getIntent().getExtras().getBundle("mData").getSerializable("mData");

                Log.i(TAG,"af"+mData.get("mobile"));

                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

                pDialog.setTitleText(getString(R.string.loading_msg));
                pDialog.setCancelable(false);
                pDialog.show();
                // regReq must run before queuing because it assigns objReq, and this request posts
                // the mData just read, not the current form fields.
                regReq();
                AppSingleton.getInstance(this).addToRequestQueue(objReq, REQUEST_TAG);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call verification request.
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

                pDialog.setTitleText(getString(R.string.loading_msg));
                pDialog.setCancelable(false);
                pDialog.show();

                // vifReq must run first because it assigns objReqV, which would otherwise be null
                // or left over from an earlier click.
                vifReq();
                AppSingleton.getInstance(RegActivity.this).addToRequestQueue(objReqV, REQUEST_TAG);

            }
        });
    }

    //This function to handle with register request.
    void regReq(){
        objReq = new StringRequest( Request.Method.POST,
                regURL.replace("en",
                        new DBConHelper(this).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Any other success value shows the server's message with quotes
                            // removed. A reply that lacks success or is not valid JSON falls to
                            // the catch and is only logged.
                            if (jsonObject.getInt("success") == 1) {
                                Toast.makeText(
                                        RegActivity.this,
                                        getString(R.string.reg_valid)
                                ,Toast.LENGTH_LONG)
                                        .show();

                                List ik = new ArrayList();
                                List iv = new ArrayList();
                                ik.add("customer_id");
                                ik.add("username");
                                ik.add("email");
                                ik.add("password");
                                ik.add("mobile");

                                iv.add(mData.get("customer_id"));
                                iv.add(mData.get("username"));
                                iv.add(mData.get("email"));
                                iv.add(mData.get("password"));
                                iv.add(mData.get("mobile"));
                                // lg=1 and mData go to LoginActivity, and finish ends this
                                // activity so it is not returned to.
                                Intent reqIntent = new Intent(RegActivity.this, LoginActivity.class);
                                reqIntent.putExtra("lg", 1);
                                reqIntent.putExtra("mData", (Serializable) mData);
                                startActivity(reqIntent);
                                finish();
                            }else{
                                new SweetAlertDialog(RegActivity.this)
                                        .setTitleText(
                                                jsonObject.getString("message").
                                                        replace("\"","")
                                        ).show();


                                pDialog.hide();
                            }

                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //The request communication error.
                        Toast.makeText(
                                RegActivity.this,
                                getString(R.string.neterr_msg)
                                ,Toast.LENGTH_LONG)
                                .show();
                        pDialog.hide();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Send the registration data as parameters.
                return mData;
            }
        };
    }

    //Intent to call verification activity.
    private Intent vifIntent;
    private StringRequest objReqV;
    private String codeText;

    //This function to handle with verification request.
    //Verification request called using mobile to make sure if the account already exist, take care the
    //mobile added in the input fields will be its + country code.
    void vifReq(){
       // The number is sent twice, in the query string and as the mobile_number body parameter.
       // For example, code "+1" and digits "5551234" give mobile=15551234.
       objReqV = new StringRequest(Request.Method.POST, vifURL+"?mobile="+
               (codeTxt.getText().toString().replace("+","")+etArr[4].getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            try{
                                // If the reply has no mobile_number, getString throws. That case
                                // is treated as the number already having an account, and it shows
                                // aldrd_acc instead of opening verification.
                                codeText = obj.getString("mobile_number");
                                // setMData reads the fields when the reply arrives, so edits made
                                // while the request is pending are what get registered.
                                setMData();
                                // The returned value becomes the code that VerificationActivity
                                // compares the user's entry against.
                                vifIntent.putExtra("code", codeText);
                                Bundle b = new Bundle();
                                // Wrapped in a Bundle so that VerificationActivity can forward it
                                // unchanged back to onCreate.
                                b.putSerializable("mData", (Serializable) mData);
                                vifIntent.putExtra("mData", b);
                                pDialog.hide();
                                //Start activity (verification).
                                startActivity(vifIntent);
                            }catch (Exception e){
                                e.printStackTrace();
                                pDialog.hide();
                                Toast.makeText(RegActivity.this, R.string.aldrd_acc, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RegActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        pDialog.hide();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //Add the input mobile number param to make sure this account not found before.
                Map<String,String> map = new HashMap<String, String>();
                map.put("mobile_number", codeTxt.getText().toString().replace("+","")+etArr[4].getText().toString());
                return map;
            }
        };

    }
    private Map toMap(List k, List v){
        Map rM = new HashMap();
        for(int i=0;i<k.size();i++){
            rM.put(k.get(i).toString(), v.get(i).toString());
        }
        return rM;
    }

    void setMData(){
        mData = new HashMap<>();
        mData.put("firstname", etArr[0].getText().toString());
        mData.put("lastname", etArr[1].getText().toString());
        mData.put("email", etArr[2].getText().toString());
        mData.put("password", etArr[3].getText().toString());
        // The confirmation parameter always repeats the password, since etArr has no separate
        // confirm input.
        mData.put("confirmation", etArr[3].getText().toString());
        // Uses the same digits-only format as vifReq, so the verified number and the registered
        // number match.
        mData.put("mobile", (codeTxt.getText().toString().replace("+","")+etArr[4].getText().toString()));
        // FCM_ID carries this device's Firebase Instance ID token.
        mData.put("FCM_ID", FirebaseInstanceId.getInstance().getToken());

        Log.i(TAG, mData.get("mobile"));

    }
}
