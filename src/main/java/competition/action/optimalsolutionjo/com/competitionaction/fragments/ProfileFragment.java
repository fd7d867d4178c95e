/*
 * Builds the profile screen: the stored user's name and email, a menu list from the proflist
 * string array, the wallet balance and points fetched over Volley, and an optional profile
 * picture. onCreateView wires the views, then runs setData, getWallet, getPoint, setClick,
 * setProfileImage and toUpdateFun in that order inside one try, so an exception in an earlier step
 * skips all later ones. Each request shows its own progress dialog and fills prfWallet or prfPoint
 * from its callback, and walt, set by the wallet callback, is later read by the wallet click
 * handler. When the toUpdate argument is true the fragment at once hands over to UserDataFragment.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.profileAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.profileItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {


    private DrawerLayout drawer;
    private LinearLayout linerLft, linerRit;
    private TextView name;
    private TextView title;
    private TextView barTitle;
    private RecyclerView recProfile;
    private profileAdapter prfAdp;
    private List<profileItem> profData;
    private String[] dataArr;
    private DBConHelper db;
    private CircleImageView profileCircleImage;
    private TextView prfWallet, prfPoint;
    private SweetAlertDialog pDialog, pDialog1;
    /**
     * url and url1 hold the last wallet and points request URLs; walt holds the raw credit_value
     * string from the wallet response and stays null until a successful response arrives.
     */
    private String url, url1, walt;
    /**
     * Copied from the toUpdate argument; passed to profileAdapter and checked by toUpdateFun.
     */
    private Boolean toUpdate;
    /**
     * Both requests are added to the AppSingleton queue under this one tag.
     */
    private static final String REQUEST_TAG = "PROFLEFRAGMENT";
    private static final String TAG         = "PROFILEFRAG";
    private StringRequest walletReq;
    private StringRequest pointReq;


    /**
     * Base wallet endpoint; getWallet appends customer_id as a query parameter and swaps its
     * language segment.
     */
    private String getWalletURl = "https://app-server.example/index.php/en/appdata/member/viewprofile";
    /**
     * Already carries a query string, so getPoint appends user_id with an ampersand rather than a
     * question mark.
     */
    private String getPointURL  = "https://203.0.113.10/backend-API/app/api/api.php?type=api&action=getPoints&token_id=YOUR_TOKEN_ID";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Default kept when no arguments were passed: getArguments() then returns null, the
        // getBoolean call throws, and the catch leaves false in place.
        toUpdate = false;

        try{
            toUpdate =  this.getArguments().getBoolean("toUpdate");
        }catch (Exception e){e.printStackTrace();}

        drawer                      = getActivity().findViewById(R.id.drawer_layout);
        // The drawer belongs to the host activity's layout, so it is looked up through
        // getActivity() rather than rootView.
        drawer.closeDrawer(GravityCompat.START);

        name                        = rootView.findViewById(R.id.profileHeadNmae);
        title                       = rootView.findViewById(R.id.profileHeadTitle);
        recProfile                  = rootView.findViewById(R.id.recProfile);
        recProfile.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        RecyclerViewHeader itemProfileHeader = rootView.findViewById(R.id.itemProfHeader);
        itemProfileHeader.attachTo(recProfile);

        prfWallet                   = rootView.findViewById(R.id.prfWallet);
        prfPoint                    = rootView.findViewById(R.id.prfPoint);

        barTitle                    = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_profile));
        functions.setTitleSize(getActivity(), barTitle);

        try{ profileCircleImage          = rootView.findViewById(R.id.profileCircleImage);}catch (Exception e){e.printStackTrace();}


        profData                    = new ArrayList<>();

        dataArr                     = getActivity().getResources().getStringArray(R.array.proflist);
        db                          = new DBConHelper(getActivity());

        linerLft                    = rootView.findViewById(R.id.linerLft);
        linerRit                    = rootView.findViewById(R.id.linerRit);

        // For Arabic the two header blocks swap alignment, left block to the right and right block
        // to the left, to suit right-to-left text.
        if(db.getLang().get("lang_name").equals("ar"))
        {
            linerLft.setGravity(Gravity.RIGHT);
            linerRit.setGravity(Gravity.LEFT);
        }

        // Order matters: setData needs db and dataArr from above, and an exception in any step
        // aborts every later one, including the toUpdate redirect.
        try{
            setData();
            getWallet();

            getPoint();
            setClick();
            setProfileImage();
            toUpdateFun();
        }catch (Exception e){e.printStackTrace();}



        return rootView;
    }


    void toUpdateFun()
    {
       try{
           if(toUpdate)
           {
               // Replacing the container and adding to the back stack lets Back return to this
               // profile screen.
               UserDataFragment uDataFragment = new UserDataFragment();
               FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
               fragmentTransaction.replace(R.id.fragment_cont, uDataFragment);
               fragmentTransaction.addToBackStack("UserData121");
               fragmentTransaction.commit();
           }
       }catch (Exception e){e.printStackTrace();}
    }

    public void setData()
    {
        // Logs the whole user map from DBConHelper; getUser() is called again for each field read
        // below.
        Log.i(TAG, db.getUser().toString());
        name.setText(db.getUser().get("username").toString());
        title.setText(db.getUser().get("email").toString());

        // One profileItem per entry of proflist, in array order, so the list length follows the
        // resource array.
        for(int i=0;i<dataArr.length;i++)
        {
            profData.add(new profileItem(dataArr[i]));
        }

        prfAdp  =   new profileAdapter(getActivity(), profData, toUpdate);

        recProfile.setAdapter(prfAdp);
    }


    void getWallet()
    {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {pDialog.show();}catch (Exception e){e.printStackTrace();}

        // The customer id goes in as a query parameter; for an id of 42 the URL ends in
        // ?customer_id=42.
        url = getWalletURl + "?customer_id="+db.getUser().get("customer_id");

        // the "en" segment of the URL is swapped for the current language
        walletReq = new StringRequest(Request.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses arriving after the fragment is detached are dropped, since
                    // getString and the views need an attached fragment.
                    if (!isAdded()) return;
                    try{
                        JSONObject jsonObjectt = new JSONObject(response);
                        // Only success == 1 updates the wallet; any other value just hides the
                        // dialog and leaves prfWallet as it was.
                        if(jsonObjectt.getInt("success") == 1)
                        {
                            JSONObject jsonObjectReal = jsonObjectt.getJSONObject("profileDetails");

                            walt                     = jsonObjectReal.getString("credit_value");

                           // The last two characters of credit_value are dropped before the
                           // currency string is appended, so a 6-character value shows its first
                           // 4. The wallet click handler passes on the same trimmed value.
                           prfWallet.setText(getString(R.string.profile_wallet)+ " "+ walt.substring(0, walt.length() - 2)+ getString(R.string.grid_price_currency));
                           // prfWallet is made visible only here, after walt has been set.
                           prfWallet.setVisibility(View.VISIBLE);

                        }
                        pDialog.hide();
                    }catch (JSONException e){
                        e.printStackTrace();
                        // Parse failures still hide the dialog so it does not stay on screen.
                        pDialog.hide();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        }) ;

        // Sent through the shared singleton queue; the result arrives later on the listeners
        // above.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(walletReq, REQUEST_TAG);
    }

    void getPoint() {

        url1 = getPointURL + "&user_id="+db.getUser().get("customer_id");



        // The listeners read pDialog1, which is created only below; it is assigned before the
        // request is queued, so it exists by the time either callback runs.
        pointReq = new StringRequest(Request.Method.POST, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        // Hidden before parsing, so the dialog closes even when the status is not
                        // 200 or the JSON fails to parse.
                        pDialog1.hide();
                        try{
                            Log.i(TAG, "1");
                            JSONObject jsonObj = new JSONObject(response);
                            Log.i(TAG, "2");
                            if (jsonObj.getString("status").equals("200")) {
                                Log.i(TAG, "3");
                                JSONArray jsonArray = jsonObj.getJSONArray("dataObject");
                                Log.i(TAG, "4");
                                // Each element overwrites the same label, so only the last
                                // element's points remain: for entries of 10 and 25 the label ends
                                // on 25. An empty array leaves prfPoint untouched.
                                for(int i=0; i<jsonArray.length(); i++)
                                {
                                    Log.i(TAG, "5");
                                    prfPoint.setVisibility(View.VISIBLE);
                                    prfPoint.setText(getString(R.string.profile_point)+" "+jsonArray.getJSONObject(i).getString("points"));
                                }
                            }
                        }catch (JSONException e){e.printStackTrace();}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog1.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });

        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(pointReq, REQUEST_TAG);
    }

    void setClick()
    {
        prfWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the same trimmed credit_value as the wallet label; walt is set only after a
                // successful wallet response.
                bundle.putString("wallet", walt.substring(0, walt.length() - 2));
                WalletFragment wallFragment = new WalletFragment();
                wallFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont , wallFragment);
                // The back-stack entry keeps this profile screen, so Back returns to it from the
                // wallet.
                fragmentTransaction.addToBackStack("Wallet1");
                fragmentTransaction.commit();
            }
        });

        prfPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    PointsFragment pointsFragment = new PointsFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont , pointsFragment);
                    fragmentTransaction.addToBackStack("pointss12");
                    fragmentTransaction.commit();
                }catch (Exception e){e.printStackTrace();}

            }
        });
    }


    void setProfileImage()
    {
        try{
            // When getFaceId returns "0" nothing is loaded; otherwise Glide fetches a large
            // picture for that id into profileCircleImage, and any exception is printed and
            // ignored.
            if(!functions.getFaceId(getActivity()).equals("0")) {
                Glide.with(getActivity())
                        .load("http://graph.facebook.com/" + functions.getFaceId(getActivity()) + "/picture?type=large")
                        .into(profileCircleImage);
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
