/*
 * Shows the stored user's profile in six text fields and sends edits to the server. It can also
 * send a new password, and it opens a web page for becoming a seller. onCreateView binds the
 * fields and hides the two password fields when a Facebook access token exists. It then fills the
 * fields from the local DBConHelper record through setData and wires both buttons. The update
 * click always posts the profile through AndroidNetworking, and it queues a Volley password
 * request only when the confirmation field is non-empty. Each request has its own progress dialog,
 * and its callbacks hide it. When the profile update succeeds, the local database file is deleted
 * and rebuilt with the returned profile and the language that was stored before.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataFragment extends Fragment {
    /**
     * The index order is fixed: 0 first name, 1 last name, 2 email, 3 mobile, 4 new password, 5
     * confirmation. setData and the click handler address the fields only by these indexes.
     */
    private EditText[] etArr;
    private Button updtBtn, beSalBtn;
    private StringRequest passReq, profileReq, sellerReq;
    private String url,url1,url2;
    private DBConHelper db;
    private TextView barTitle;
    public static final String TAG = "updateProfile", REQUEST_TAG = "USERDATA";
    /**
     * When the password request is built, its URL has the /en/ segment swapped for the stored
     * lang_name. The profile URL and the seller URL are used with the segment as written.
     */
    private String updateProfileURL = "https://store.example/index.php/en/appdata/member/editprofile";
    private String updatePassURL = "https://store.example/index.php/en/appdata/index/changepassword"; // change en number to lang.key
    private String beSalesmanURL = "https://store.example/index.php/en/customer/account/login";
    /**
     * pDialog1 follows the profile request and pDialog2 follows the password request. Both are
     * created again on every update click.
     */
    private SweetAlertDialog pDialog1,pDialog2,pDialog3;

    public UserDataFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_data, container, false);

        etArr = new EditText[6];
        etArr[0] = view.findViewById(R.id.fNameOt);
        etArr[1] = view.findViewById(R.id.lNameOt);
        etArr[2] = view.findViewById(R.id.emailOt);
        etArr[3] = view.findViewById(R.id.mobilOt);
        etArr[4] = view.findViewById(R.id.ps1Qt);
        etArr[5] = view.findViewById(R.id.ps2Qt);

        // Only a current Facebook token hides the password fields. The fields stay in etArr, so
        // their empty text still passes the match check, and the password request is skipped.
        try {
            if (isLoggedIn()){
                etArr[4].setVisibility(View.GONE);
                etArr[5].setVisibility(View.GONE);
            }
        }catch (Exception s){
            s.printStackTrace();
        }

        // barTitle is looked up in the host activity's layout, so the host activity must contain
        // R.id.barTitle.
        updtBtn = view.findViewById(R.id.updateBtn); barTitle = getActivity().findViewById(R.id.barTitle); barTitle.setText(getString(R.string.bar_title_user_data)); functions.setTitleSize(getActivity(),barTitle);
        beSalBtn = view.findViewById(R.id.beSalBtn);
        // db must exist before setData and the click handlers read the user record from it.
        db = new DBConHelper(getActivity());

        setData();
        setClick();
        beSeller();
        return view;
    }

    /**
     * Returns true when the Facebook SDK holds a current access token. Any exception is logged and
     * treated as not logged in.
     */
    public boolean isLoggedIn() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            return accessToken != null;
        }catch (Exception s){
            s.printStackTrace();
            return false;
        }
    }

    /**
     * Splits the stored username at spaces: the first word becomes the first name and the second
     * word becomes the last name. For "Ana Maria Lopez" that gives "Ana" and "Maria". A missing
     * key throws, and the catch leaves the fields after it blank.
     */
    void setData(){
        try {
            etArr[0].setText(db.getUser().get("username").toString().split(" ")[0]);
            // The appended space and the -1 limit keep an empty trailing piece. So "Ana" splits
            // into ["Ana", ""], and index 1 gives an empty last name instead of going out of
            // bounds.
            etArr[1].setText((db.getUser().get("username").toString() + " ").split(" ", -1)[1]);
            etArr[2].setText(db.getUser().get("email").toString());
            etArr[3].setText(db.getUser().get("mobile").toString());
        }catch (Exception s){
            s.printStackTrace();
        }
    }

    /**
     * Pairs keys[i] with values[i] as strings. values must be at least as long as keys, a null
     * value throws on toString, and a repeated key keeps its last value.
     */
    private Map toMap(List keys, List values){
        Map map = new HashMap();
        for (int i = 0;i < keys.size();i++){
            map.put(keys.get(i).toString(),values.get(i).toString());
        }
        return map;
    }


    public void setClick(){

        updtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Two empty fields count as a match, so a profile-only update passes this check.
                if (!etArr[4].getText().toString().equals(etArr[5].getText().toString())){
                    Toast.makeText(getActivity(),getString(R.string.not_match_msg),Toast.LENGTH_LONG).show();
                    return;
                }


                url  = updateProfileURL + "?customer_id=" + db.getUser().get("customer_id") + "&email=" + etArr[2].getText().toString() + "&fname=" + etArr[0].getText().toString() + "&lname=" + etArr[1].getText().toString() + "&mobile=" + etArr[3].getText().toString();
                Log.i(TAG,url);

                url1 = updatePassURL;
                // The map is final so that getParams in the anonymous request below can return it.
                // currpass comes from the locally stored password, not from user input.
                final Map<String, String> passParams = new HashMap<String, String>();
                passParams.put("customer_id", String.valueOf(db.getUser().get("customer_id")));
                passParams.put("currpass", String.valueOf(db.getUser().get("password")));
                passParams.put("newpass", etArr[4].getText().toString());
                passParams.put("confirmpass", etArr[5].getText().toString());
                Log.i(TAG,updatePassURL);

                passReq = new StringRequest(Request.Method.POST, url1.replace("/en/","/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has been detached. At that
                        // point getActivity() would return null, so the callback stops here.
                        if (!isAdded()) return;
                        try {
                            Log.i(TAG,response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The new password is saved locally only on success, so a later change
                            // sends it as currpass. Any other value only shows the server's
                            // message.
                            if (jsonObject.getInt("success") == 1){
                                Map<String, String> user = db.getUser();
                                user.put("password", passParams.get("newpass"));
                                db.insertUser(user);
                                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();

                            }else {
                                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();

                            }
                            pDialog2.hide();

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isAdded()) return;
                        pDialog2.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                }) {
                    // Volley sends this map as the form body of the POST.
                    @Override
                    protected Map<String, String> getParams() {
                        return passParams;
                    }
                };


                url  = updateProfileURL + "?customer_id=" + db.getUser().get("customer_id") + "&email=" + etArr[2].getText().toString() + "&fname=" + etArr[0].getText().toString() + "&lname=" + etArr[1].getText().toString() + "&mobile=" + etArr[3].getText().toString();

                // Posts the profile fields as form body parameters. This request is sent on every
                // click, whether or not a password change is pending.
                AndroidNetworking.post(updateProfileURL)
                                .addBodyParameter("customer_id",db.getUser().get("customer_id").toString())
                                .addBodyParameter("email", etArr[2].getText().toString())
                                .addBodyParameter("fname", etArr[0].getText().toString())
                                .addBodyParameter("lname", etArr[1].getText().toString())
                                .addBodyParameter("mobile", etArr[3].getText().toString())
                        .setTag("test")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    Log.i(TAG,response.toString());
                                    // On success, the record keeps customer_id and password from
                                    // the local copy. It takes email from profileDetails and
                                    // mobile from the top-level response. username is firstname, a
                                    // space and lastname, so setData can split it again.
                                    if (response.getInt("success") == 1){
                                        JSONObject jsonObject = response.getJSONObject("profileDetails");
                                        List keys = new ArrayList();
                                        List values = new ArrayList();
                                        keys.add("customer_id");
                                        keys.add("username");
                                        keys.add("email");
                                        keys.add("password");
                                        keys.add("mobile");

                                        values.add(db.getUser().get("customer_id"));
                                        values.add(jsonObject.getString("firstname") + " " + jsonObject.getString("lastname"));
                                        values.add(jsonObject.getString("email"));
                                        values.add(db.getUser().get("password"));
                                        values.add(response.getString("mobile"));

                                        // The language is read first because the database file is
                                        // deleted next. The file is then rebuilt holding only this
                                        // user row and the saved language.
                                        String lang = db.getLang().get("lang_name");
                                        getActivity().deleteDatabase("actionData.db");
                                        DBConHelper dbConHelper1 = new DBConHelper(getActivity());
                                        dbConHelper1.insertUser(toMap(keys,values));
                                        List keys1 = new ArrayList();
                                        List values1 = new ArrayList();
                                        keys1.add("lang_name");
                                        values1.add(lang);
                                        dbConHelper1.insertLang(toMap(keys1,values1));
                                    }
                                    // The dialog is hidden for any parsed response, and the catch
                                    // hides it on a parse failure too.
                                    pDialog1.hide();
                                }catch (Exception e){e.printStackTrace();pDialog1.hide();}

                            }
                            @Override
                            public void onError(ANError error) {
                                if (!isAdded()) return;
                                pDialog1.hide();
                                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                            }
                        });

                // The profile request has already started by the time this dialog is created. Its
                // callbacks read pDialog1 when they run, so they find this instance.
                pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86")); // rgb(165,220,134)
                pDialog1.setTitleText(getString(R.string.loading_msg));
                try {
                    pDialog1.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

                pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86")); // rgb(165,220,134)
                pDialog2.setTitleText(getString(R.string.loading_msg));
                // This uses the same condition as the queueing below, so a profile-only update
                // shows only pDialog1.
                if (!etArr[5].getText().toString().equals("")) {
                    try {
                        pDialog2.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!etArr[5].getText().toString().equals("")) {
                    AppSingleton.getInstance(getActivity()).addToRequestQueue(passReq, REQUEST_TAG);
                }
                db = new DBConHelper(getActivity());
            }
        });



    }

    public void updateProfile(){

    }

    /**
     * Opens the seller page in whatever app handles ACTION_VIEW for the URL. For customer_id 42 it
     * appends /id/42; with no stored id, the concatenation inserts "null".
     */
    void beSeller(){
        beSalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url2 = beSalesmanURL + "/id/" + db.getUser().get("customer_id");

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url2));
                startActivity(i);
            }
        });
    }


}
