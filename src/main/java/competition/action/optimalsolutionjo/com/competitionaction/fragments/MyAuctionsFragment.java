/*
 * Shows the auction bids of the customer stored in the local database as a list. onCreateView
 * inflates the layout, retitles the host activity's bar, opens a DBConHelper and calls getMyAuc.
 * getMyAuc shows a progress dialog and queues a Volley POST carrying the stored customer_id. On
 * success the listener turns each entry of the "listauction" array into a myAuctionItem, hides the
 * dialog and calls setRecDat to bind the list. On a network error it hides the dialog and shows a
 * toast.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.myAucAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.myAuctionItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAuctionsFragment extends Fragment {
    /**
     * Log tag used for the request URL and the raw response body.
     */
    public static final String TAG = "MYAUCAC";
    private StringRequest strReq;
    private RecyclerView recMyAuc;
    private List<myAuctionItem> aucData;
    private DBConHelper db;
    private myAucAdapter AucAdp;
    /**
     * Loop index for the parsing loop in onResponse, kept as a field rather than a local.
     */
    private int count;
    private String url;
    private SweetAlertDialog pDialog;
    private TextView barTitle;

    public MyAuctionsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_auctions, container, false);
        // init bar title
        barTitle = getActivity().findViewById(R.id.barTitle);
        // barTitle was looked up in the host activity's view, not in this fragment's layout, so
        // the activity must contain R.id.barTitle or this call throws NullPointerException.
        barTitle.setText(R.string.my_au);
        functions.setTitleSize(getActivity(),barTitle);
        recMyAuc = v.findViewById(R.id.recMyAuc);
        // getMyAuc reads customer_id through db, so the helper must exist before the call below.
        db = new DBConHelper(getActivity());

        getMyAuc();
        return v;
    }

    void getMyAuc() {
        // The customer_id comes from the user record in the local database and is appended as a
        // query parameter; the URL is also kept in the url field.
        url = "https://shop.example/index.php/en/appdata/index/getauctionbid?customer_id=" + db.getUser().get("customer_id");
        Log.i(TAG, url);
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            // A failure to show the dialog is only logged, and the request below is still queued.
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Before sending, every "en" in the URL is replaced with the lang_name value of the stored
        // language record, so the path carries the app's chosen language.
        strReq = new StringRequest(
                Request.Method.POST,
                url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A fresh list is built for each response, so setRecDat binds only this
                        // response's entries.
                        aucData = new ArrayList<>();
                        try {
                            Log.i(TAG, response);
                            JSONObject mainObject = new JSONObject(response);
                            JSONArray jsonArray = mainObject.getJSONArray("listauction");
                            for (count=0;count<jsonArray.length();count++){
                                // Every key must be present: getString throws JSONException on a
                                // missing key, which falls into the catch below, hides the dialog
                                // and leaves the list unbound, so one incomplete entry discards
                                // the whole response.
                                aucData.add(new myAuctionItem(
                                        jsonArray.getJSONObject(count).getString("auctionbid_id"),
                                        jsonArray.getJSONObject(count).getString("productauction_id"),
                                        jsonArray.getJSONObject(count).getString("product_id"),
                                        jsonArray.getJSONObject(count).getString("product_name"),
                                        jsonArray.getJSONObject(count).getString("customer_id"),
                                        jsonArray.getJSONObject(count).getString("customer_name"),
                                        jsonArray.getJSONObject(count).getString("customer_email"),
                                        jsonArray.getJSONObject(count).getString("customer_phone"),
                                        jsonArray.getJSONObject(count).getString("customer_address"),
                                        jsonArray.getJSONObject(count).getString("bidder_name"),
                                        jsonArray.getJSONObject(count).getString("order_id"),
                                        jsonArray.getJSONObject(count).getString("created_time"),
                                        jsonArray.getJSONObject(count).getString("created_date"),
                                        jsonArray.getJSONObject(count).getString("price"),
                                        jsonArray.getJSONObject(count).getString("status"),
                                        jsonArray.getJSONObject(count).getString("store_id"),
                                        jsonArray.getJSONObject(count).getString("auctioninfo"),
                                        jsonArray.getJSONObject(count).getString("auctionlistinfo"),
                                        jsonArray.getJSONObject(count).getString("baseImageUrl"),
                                        jsonArray.getJSONObject(count).getString("currentPrice"),
                                        jsonArray.getJSONObject(count).getString("BidderName")
                                ));
                            }
                            pDialog.hide();
                            setRecDat();
                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may have been detached while the request ran; getActivity
                        // then returns null and getString throws, so the callback stops early.
                        if (!isAdded()) return;
                        pDialog.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });
        // The request is sent through the shared queue from AppSingleton; the dialog stays up
        // until one of the two listeners above hides it.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_GET_MYACU");
    }

    /**
     * Replaces any earlier adapter with one over the current aucData and sets a vertical,
     * non-reversed LinearLayoutManager; it is called only from the success listener, after aucData
     * is filled.
     */
    void setRecDat() {
        AucAdp = new myAucAdapter(getActivity(), aucData);
        recMyAuc.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recMyAuc.setAdapter(AucAdp);
    }
}
