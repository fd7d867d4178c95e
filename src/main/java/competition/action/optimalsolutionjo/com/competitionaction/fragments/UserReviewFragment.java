/*
 * Lists the reviews of one product and lets a user with a stored record post a new one. The
 * product id comes from the "itemId" int argument, so arguments must be set before the fragment is
 * shown. onCreateView binds the views and starts getReview. It shows the review card only when a
 * local user exists, then wires the send button. The getReview callback builds reviewMap, passes
 * it to userRevAdapter and updates the empty-state text. setMsg posts the review text and rating
 * in the query string and then goes back to the previous screen.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.userRevAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewFragment extends Fragment {

    /**
     * Both URLs have their /en/ segment replaced by the stored lang_name when each request is
     * built.
     */
    private String getReviewURL = "https://store.example/index.php/en/appdata/review/getreviews", setRevURL = "https://store.example/index.php/en/appdata/review/addreview", url,url1;
    public static final String TAG = "UserREVFRAG", REQUEST_TAG = "REVIEWFRAGMENT";
    private ListView reviewList;
    /**
     * Keyed by position 0 to n-1. Each list holds title, detail, nickname and created_at in that
     * order. It stays null until the first review response arrives.
     */
    private Map<Integer, List<String>> reviewMap;
    private SweetAlertDialog pDialog1,pDialog2;
    private userRevAdapter revAdp;
    private LinearLayout sendTble;
    private StringRequest reviewReq,setMsgReq;
    private Button btnRev;
    private EditText msgRev;
    private SimpleRatingBar ratingPrdct;
    private CardView reviewCard;
    private TextView reviewEmpty;
    private DBConHelper db;


    public UserReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_review, container, false);
        reviewList = view.findViewById(R.id.reviewList);
        sendTble = view.findViewById(R.id.sendTble);
        btnRev = view.findViewById(R.id.btnRev);
        msgRev = view.findViewById(R.id.msgRev);
        ratingPrdct = view.findViewById(R.id.ratingPrdct);
        reviewCard = view.findViewById(R.id.reviewCard);
        reviewEmpty = view.findViewById(R.id.reviewEmpty);
        db = new DBConHelper(getActivity());


         getReview();
        setSendTbl();
        setClick();

        return view;
    }


    void getReview(){
        // Bundle.getInt returns 0 when "itemId" is absent, so a missing argument asks for product
        // 0.
        url = getReviewURL + "?product_id=" + getArguments().getInt("itemId");
        Log.i(TAG,url);
         reviewReq = new StringRequest(Request.Method.POST, url.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
             @Override
             public void onResponse(String response) {
                 try {
                     Log.i(TAG,"response="+response);

                     JSONObject jsonObject = new JSONObject(response);
                     // Any value other than 1 gives an empty map, so the screen looks the same as
                     // for a product with no reviews.
                     if (jsonObject.getInt("success") ==1){
                         JSONArray reviewArray = jsonObject.getJSONArray("reviewdata");
                         reviewMap = new HashMap<Integer,List<String>>();

                         // Each array index becomes the map key, so two reviews are stored under
                         // keys 0 and 1.
                         for (int i = 0;i < reviewArray.length();i++){
                             List<String> review = new ArrayList<String>();
                             review.add(reviewArray.getJSONObject(i).getString("title"));
                             review.add(reviewArray.getJSONObject(i).getString("detail"));
                             review.add(reviewArray.getJSONObject(i).getString("nickname"));
                             review.add(reviewArray.getJSONObject(i).getString("created_at"));
                             reviewMap.put(i,review);
                         }
                     } else {
                         // no reviews to list: the same screen as an empty list
                         reviewMap = new HashMap<Integer,List<String>>();
                     }

                     pDialog1.hide();

                     // Both calls need reviewMap, so they run only after it has been rebuilt from
                     // this response.
                     setReviewData();
                     setMsgEmpty();
                 }catch (JSONException e){
                     e.printStackTrace();
                     pDialog1.hide();
                 }

             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError volleyError) {
                 if (!isAdded()) return;
                 pDialog1.hide();
                 Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
             }
         });

        // The dialog is shown before the request is queued, and the response or error callback
        // hides it.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86")); // rgb(165,220,134)
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        }catch (Exception e){
            e.printStackTrace();
        }


        AppSingleton.getInstance(getActivity()).addToRequestQueue(reviewReq,REQUEST_TAG);
    }

    void setReviewData(){
        revAdp = new userRevAdapter(getActivity(),reviewMap);
        reviewList.setAdapter(revAdp);
    }

    /**
     * An empty user map means nothing is stored locally, so the review form is hidden.
     */
    void setSendTbl(){
        if (db.getUser().isEmpty()){
            reviewCard.setVisibility(View.GONE);
        } else {
            reviewCard.setVisibility(View.VISIBLE);
        }
    }

    void setClick(){
        btnRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; text made only of spaces is sent.
                if (!msgRev.getText().toString().equals("")) {
                    setMsg();
                }else {
                    msgRev.setError(getString(R.string.review_err));
                }
            }
        });
    }

    void setMsg(){
        // The detail and nickname are encoded, and the title is fixed. Math.round rounds the
        // rating half up: 3.5 stars sends 4 and 2.4 sends 2. A missing username is sent as the
        // text "null".
        url1 = setRevURL + "?customer_id=" + db.getUser().get("customer_id") + "&product_id=" + getArguments().getInt("itemId") + "&reviewtitle=android"+"&reviewdetail=" + Uri.encode(msgRev.getText().toString()) + "&nickname=" + Uri.encode(String.valueOf(db.getUser().get("username"))) + "&ratingoption=" + Math.round(ratingPrdct.getRating());
        Log.i(TAG,url1);

        // Uri.encode has already turned spaces in the encoded values into %20. So this replace
        // only affects any spaces left in the rest of the URL.
        setMsgReq = new StringRequest(Request.Method.POST, url1.replace(" ","+").replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even if the body is not valid
                // JSON.
                pDialog2.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG,"here 1");
                    if (jsonObject.getInt("success") ==1){
                        Toast.makeText(getActivity(), jsonObject.getString("message"),Toast.LENGTH_LONG).show();

                        // revAdp was created by the earlier getReview response.
                        revAdp.setComment(msgRev.getText().toString());

                        ratingPrdct.setRating(0);
                        msgRev.setText("");
                    }
                    // Goes back after any response that parses, whether or not it reports success.
                    getActivity().onBackPressed();

                }catch (Exception e){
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
        });

        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86")); // rgb(165,220,134)
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception e){
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(setMsgReq,REQUEST_TAG);
    }

    /**
     * With no reviews, the empty message is shown. When no user is stored it switches to the
     * no_one text; otherwise it keeps the text set in the layout.
     */
    void setMsgEmpty(){
        if (reviewMap.isEmpty()){
            reviewEmpty.setVisibility(View.VISIBLE);
            if (db.getUser().isEmpty()) {
                reviewEmpty.setText(R.string.no_one);
            }                } else {
            reviewEmpty.setVisibility(View.GONE);
        }
    }


}
