/*
 * Signs a user in with either a dialling code, phone number and password or a Facebook account,
 * stores the returned profile in the local DBConHelper store, and then opens MainActivity.
 * onCreate applies the stored language to the app resources before inflating the layout, prefills
 * the fields when launched with lg set to 1, and wires the Facebook callback, the forgot-password
 * link and the country-code picker. The phone path runs login, then updateRegId, which does the
 * navigation. The Facebook path runs the Graph request in LoginFace, collects userData, asks for a
 * mobile number in getMobileNumber and posts both in regFace. pDialog covers the phone path and
 * pDialog1 the Facebook path.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import competition.action.optimalsolutionjo.com.competitionaction.constant.countryCode;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    public static final String TAG = "MY_LOGIN";

    private TextView toSignUp;
    private Intent signUpIntent;
    private EditText etPhone, etPass;
    private TextView codeTxtContrey;
    private Button loginBtn;

    private String mobileNumber;
    /**
     * db is reassigned to a fresh DBConHelper after each successful sign-in; updateRegId reads the
     * stored customer_id through it, so the insert must come first.
     */
    private DBConHelper db;
    String REQUEST_TAG, url;
    String tmp;
    String loginURL = "https://contest-portal.example/index.php/en/appdata/index/login";
    private String facLoginURL = "https://contest-portal.example/index.php/en/appdata/index/loginsocial";
    private LoginButton faceLoginBtn;
    /**
     * callbackManager links the Facebook button to onActivityResult; the same instance must be
     * used in both places.
     */
    private CallbackManager callbackManager;
    private StringRequest objReq, faceReq;
    private TextView forgetText;
    private Intent navIntent;
    private SweetAlertDialog pDialog, pDialog1;
    private Map<String, String> map;
    private String url1;
    private Map<String, String> mData;
    /**
     * userData holds the Facebook profile by position: 0 id, 1 name, 2 email, 3 gender, 4 first
     * name, 5 last name; regFace reads positions 0 to 2.
     */
    private List<String> userData;
    /**
     * jsOb keeps the most recent JSON reply from login or regFace.
     */
    private JSONObject jsOb;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBConHelper(this);

        Log.i(TAG, db.getLang().toString());
        try {
            // Computes a SHA digest of each signing certificate of this package and logs it
            // Base64-encoded under the KeyHash tag; a missing package or algorithm is ignored and
            // startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "competition.action.optimalsolutionjo.com.competitionaction",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // The locale comes from the lang_name entry of the stored language, lower-cased, so a
        // stored AR becomes locale ar.
        Resources res = getApplicationContext().getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(db.getLang().get("lang_name").toString().toLowerCase())); // API 17+ only.
        res.updateConfiguration(conf, dm);

        // Inflating the layout after updateConfiguration makes its strings resolve in the stored
        // language rather than the device one.
        setContentView(R.layout.activity_login);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog1 = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        loginBtn = findViewById(R.id.loginBtn);
        etPhone = findViewById(R.id.etPhone);
        etPass = findViewById(R.id.etPass);
        codeTxtContrey = findViewById(R.id.codeTxtContrey);
        forgetText = findViewById(R.id.forgetText);
        // navIntent is shared: updateRegId adds CLEAR_TOP to it, while regFace's success 2 branch
        // starts it as built here.
        navIntent = new Intent(LoginActivity.this, MainActivity.class);

        REQUEST_TAG = "REGST";

        toSignUp = findViewById(R.id.toSignUp);
        signUpIntent = new Intent(this, RegActivity.class);
        toSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.startActivity(signUpIntent);
            }
        });

        faceLoginBtn = findViewById(R.id.faceLoginBtn);
        // Permissions requested at Facebook login; the Graph request in LoginFace then asks for
        // id, name, email, gender and the two name parts.
        faceLoginBtn.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday", "user_photos"));
        callbackManager = CallbackManager.Factory.create();
        try {
            // When started with lg set to 1, the serialized mData map supplies customer_id and
            // password to prefill the phone and password fields; with no extras at all, getExtras
            // returns null and the catch below skips the prefill.
            if (getIntent().getExtras().getInt("lg") == 1) {
                mData = (Map<String, String>) getIntent().getExtras().getSerializable("mData");
                etPhone.setText(mData.get("customer_id").toString());
                etPass.setText(mData.get("password").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginFace();

        setClick();
        setCntClick();


    }

    /**
     * Pairs keys and values by index into a new map, calling toString on each; v must be at least
     * as long as k, and a repeated key keeps its last value. For example, k [customer_id,
     * username] and v [12, Sam] give {customer_id=12, username=Sam}.
     */
    private Map toMap(List k, List v) {

        Map map = new HashMap();

        for (int i = 0; i < k.size(); i++) {

            map.put(k.get(i).toString(), v.get(i).toString());
        }


        return map;
    }


    public void login(View v) {

        // The dialog cannot be cancelled, so it stays up until a failure branch hides it or the
        // activity finishes after updateRegId.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        pDialog.setCancelable(false);
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        url = loginURL + "?mobile=" + codeTxtContrey.getText().toString().replace("+", "") + etPhone.getText().toString() + "&password=" + etPass.getText().toString() + "&FCM_ID=" + FirebaseInstanceId.getInstance().getToken();
        // String.replace swaps each occurrence of en for the stored lang_name, turning the /en/
        // segment into, say, /ar/. The mobile parameter is the picked dial code without its plus
        // sign followed by the typed number, so +44 and 7700900123 give 447700900123; the FCM
        // token is sent along with it.
        AndroidNetworking.post(loginURL.replace("en", new DBConHelper(LoginActivity.this).getLang().get("lang_name").toString()))
                .addBodyParameter("mobile", codeTxtContrey.getText().toString().replace("+", "") + etPhone.getText().toString())
                .addBodyParameter("password", etPass.getText().toString())
                .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            jsOb = response;
                            Log.i(TAG, jsOb.toString());

                            // A success value of 1 means the credentials matched; any other value
                            // shows the invalid-login message and leaves the user on this screen.
                            if (jsOb.getInt("success") == 1) {
                                JSONObject jb = jsOb.getJSONObject("userdata");

                                // The locally stored record mixes server fields with local input:
                                // username joins firstname and lastname with a space, password is
                                // the typed one, and mobile is the cnt_code string resource
                                // followed by the typed number.
                                List k = new ArrayList(), v = new ArrayList();

                                k.add("customer_id");
                                k.add("username");
                                k.add("email");
                                k.add("password");
                                k.add("mobile");

                                v.add(jb.getString("customer_id"));
                                v.add(jb.getString("firstname") + ' ' + jb.getString("lastname"));
                                v.add(jb.getString("email"));
                                v.add(etPass.getText().toString());
                                v.add(getString(R.string.cnt_code) + etPhone.getText().toString());


                                db = new DBConHelper(LoginActivity.this);
                                db.insertUser(toMap(k, v));

                                // updateRegId performs the navigation, so the dialog is left
                                // showing until the activity finishes.
                                updateRegId();

                            } else {
                                pDialog.hide();
                                Toast.makeText(LoginActivity.this, getString(R.string.login_invalid), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(LoginActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        pDialog.hide();
                    }
                });

    }


    /**
     * Sends the stored customer_id and the current FCM token to a separate API, then opens
     * MainActivity with CLEAR_TOP and finishes this screen. Any reply that parses as JSON counts
     * as success, because its content is not read. Callers must have inserted the user first,
     * since db.getUser supplies the id; a failure there is caught and nothing is sent.
     */
    public void updateRegId() {
        try {

            AndroidNetworking.post("https://203.0.113.10/contest-api/api/api.php?type=api&action=updateRegId&token_id=YOUR_TOKEN_ID")
                    .addBodyParameter("user_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LoginActivity.this.startActivity(navIntent);
                            LoginActivity.this.finish();
                        }

                        // On failure the user record stays stored but navigation does not happen;
                        // the toast and the hidden dialog return control to the login screen.
                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(LoginActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                            pDialog.hide();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the Facebook login callback: on success it fetches the user's profile with a Graph
     * me request, saves the Facebook id, fills userData and then asks for a mobile number; cancel
     * and error only show a toast.
     */
    void LoginFace() {
        faceLoginBtn.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "1");
                        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.i(TAG, object.toString());

                                userData = new ArrayList<String>();

                                try {
                                    functions.saveFaceId(LoginActivity.this, object.getString("id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    userData.add(object.getString("id"));
                                    userData.add(object.getString("name"));
                                    // optString yields an empty string when Facebook returns no
                                    // email, whereas the getString calls throw on a missing field
                                    // and end the list early, keeping only the entries added
                                    // before it.
                                    userData.add(object.optString("email"));
                                    userData.add(object.getString("gender"));
                                    // Spaces are removed inside the first and last names, so Anne
                                    // Marie becomes AnneMarie.
                                    userData.add(object.getString("first_name").replace(" ", ""));
                                    userData.add(object.getString("last_name").replace(" ", ""));
                                    Log.i(TAG, userData.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs even when reading the profile fields failed, so regFace may
                                // see a shorter userData list.
                                getMobileNumber();

                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "2");
                        Toast.makeText(getApplicationContext(), getString(R.string.facebook_cancle_msg), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG, "3");
                        Toast.makeText(getApplicationContext(), getString(R.string.facebook_error_msg), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows a numeric input dialog, prefilled with the cnt_code string, that accepts exactly 12
     * characters and passes the entry on to regFace.
     */
    void getMobileNumber() {
        new MaterialDialog.Builder(this)
                .title(R.string.enter_mobile)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(12, 12)
                .input("", getString(R.string.cnt_code), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        try {
                            // Drops the first three characters of the 12-character entry, so
                            // 123456789012 leaves 456789012, and stores the remaining nine as
                            // mobileNumber for regFace.
                            mobileNumber = input.toString().subSequence(3, input.toString().length()).toString();
                            Log.i(TAG, mobileNumber);
                            regFace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();
    }

    /**
     * Opens RegActivity with the Facebook profile list as the userData extra and closes this
     * screen; ArrayList is Serializable, which lets the cast succeed.
     */
    void toReg() {
        try {
            Intent regIntent = new Intent(this, RegActivity.class);
            regIntent.putExtra("userData", (Serializable) userData);
            startActivity(regIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to callbackManager delivers the Facebook login outcome to the
        // callback registered in LoginFace; without it, onSuccess, onCancel and onError would not
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Clears the bundle after super has filled it, so nothing from this screen is restored.
        outState.clear();
    }

    /**
     * Posts the Facebook profile and the entered mobile number to the social login endpoint, with
     * the language swap used in login. The name entry is sent as both name and first_name, and
     * last_name is fixed to -. The reply's success value picks the branch: 1 and 2 both store the
     * user but differ in what follows, and any other value shows the invalid-login message.
     */
    void regFace() {

        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        pDialog1.setCancelable(false);
        pDialog1.show();

        Log.i("AndroidNetworking", userData.toString());
        AndroidNetworking.post(facLoginURL.replace("en", new DBConHelper(this).getLang().get("lang_name").toString()))
                .addBodyParameter("id", userData.get(0))
                .addBodyParameter("name", userData.get(1))
                .addBodyParameter("email", userData.get(2))
                .addBodyParameter("first_name", userData.get(1))
                .addBodyParameter("last_name", "-")
                .addBodyParameter("mobile", mobileNumber)
                .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden before parsing, so every branch below,
                            // including a parse failure, ends with it closed.
                            pDialog1.hide();
                            try {
                                Log.i(TAG, "here 1");
                                jsOb = response;
                                Log.i(TAG, jsOb.toString());
                                // A success value of 1 stores the user with an empty password and
                                // a mobile made of the cnt_code string plus the server's mobile,
                                // then goes through updateRegId to register the FCM token and
                                // navigate.
                                if (jsOb.getInt("success") == 1) {
                                    Log.i(TAG, "here 1");
                                    JSONObject jb = jsOb.getJSONObject("userdata");
                                    functions.saveFaceId(LoginActivity.this, userData.get(0));

                                    List k = new ArrayList(), v = new ArrayList();
                                    k.add("customer_id");
                                    k.add("username");
                                    k.add("email");
                                    k.add("password");
                                    k.add("mobile");

                                    v.add(jb.getString("customer_id"));
                                    v.add(jb.getString("firstname") + ' ' + jb.getString("lastname"));
                                    v.add(jb.getString("email"));
                                    v.add("");
                                    v.add(getString(R.string.cnt_code) + jb.getString("mobile"));

                                    db = new DBConHelper(LoginActivity.this);
                                    db.insertUser(toMap(k, v));
                                    Log.i(TAG, userData.get(0));

                                    updateRegId();
                                    pDialog1.hide();

                                } else if (jsOb.getInt("success") == 2) {
                                    Log.i(TAG, "here 2");
                                    JSONObject jb = jsOb.getJSONObject("userdata");
                                    List k = new ArrayList(), v = new ArrayList();
                                    k.add("customer_id");
                                    k.add("username");
                                    k.add("email");
                                    k.add("password");
                                    k.add("mobile");

                                    v.add(jb.getString("customer_id"));
                                    v.add(jb.getString("firstname") + ' ' + jb.getString("lastname"));
                                    v.add(jb.getString("email"));
                                    v.add(etPass.getText().toString());
                                    v.add(jb.getString("mobile"));

                                    db = new DBConHelper(LoginActivity.this);
                                    db.insertUser(toMap(k, v));

                                    LoginActivity.this.startActivity(navIntent);
                                    LoginActivity.this.finish();
                                    pDialog1.hide();
                                } else {
                                    pDialog1.hide();
                                    Toast.makeText(LoginActivity.this, getString(R.string.login_invalid), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(LoginActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        pDialog1.hide();
                    }
                });

    }

    /**
     * Opens ForgetActivity on top of this screen, leaving login in the back stack to return to.
     */
    void setClick() {
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
            }
        });
    }


    /**
     * Opens a country picker limited to the countryCode list; the chosen dial code replaces the
     * text of codeTxtContrey, which login reads with the plus sign removed.
     */
    void setCntClick() {
        codeTxtContrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final countryCode cc = new countryCode();
                final CountryPicker picker2 = CountryPicker.newInstance(getString(R.string.cnt_num));

                picker2.setCountriesList(cc.getCnt());

                picker2.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                        Log.i("Code", code);
                        Log.i("Code", dialCode);
                        codeTxtContrey.setText(dialCode);
                        picker2.dismiss();
                    }
                });

                picker2.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
    }

}
