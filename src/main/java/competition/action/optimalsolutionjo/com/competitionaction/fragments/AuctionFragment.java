/*
 * Loads the auction list for the signed-in customer from the server and shows it in a vertical
 * list. onCreateView sets the activity title, prepares the RecyclerView and calls getAuction.
 * getAuction shows a progress dialog and queues a POST on the shared Volley queue. When the reply
 * arrives, the listener turns each JSON entry into an AuctionItem, hides the dialog and installs a
 * fresh adapter in place of whatever the list showed before.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.aucRecAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.AuctionItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionFragment extends Fragment {
    public static final String TAG = "AUCTIONFRAG";
    /**
     * Label that each auction request carries when it is added to the shared queue.
     */
    private static final String REQUEST_TAG = "REQ_GET_AUC";
    private TextView barTitle;
    private RecyclerView recAuction;
    private SweetAlertDialog pDialog;
    private StringRequest aucReq;
    /**
     * Replaced with a new list on every reply, so a reload never appends to old rows.
     */
    private List<AuctionItem> aucData;

    public AuctionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_auction, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_auction));
        functions.setTitleSize(getActivity(), barTitle);
        recAuction = v.findViewById(R.id.recAuction);
        // The layout manager is set here, before the reply installs an adapter, because a
        // RecyclerView without one lays out no rows.
        recAuction.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        getAuction();
        return v;
    }

    /**
     * Each call makes a new dialog and a new request, so it can be called again to reload the
     * list.
     */
    void getAuction() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // If showing the dialog throws, the exception is printed and the request is still queued.
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "/en/" segment of the base URL is swapped for the stored language name, and
        // customer_id is appended. For example, language "ar" and customer 15 turn base/en/x into
        // base/ar/x?customer_id=15.
        aucReq = new StringRequest(Request.Method.POST,
                constants.getAuctionURL.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/")
                        + "?customer_id=" + new DBConHelper(getActivity()).getUser().get("customer_id"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            aucData = new ArrayList<>();
                            // The reply must be an object that holds a "listauction" array. A
                            // missing key or a field of the wrong type throws JSONException, which
                            // the catch only prints, so no adapter is set for that reply.
                            JSONArray arr = new JSONObject(response).getJSONArray("listauction");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                // Fields are read by name in the order the AuctionItem constructor
                                // takes them. usecode is read with getInt, which also accepts a
                                // numeric string such as "1"; every other field is kept as text.
                                aucData.add(new AuctionItem(
                                        obj.getString("product_id"),
                                        obj.getString("productauction_id"),
                                        obj.getString("product_name"),
                                        obj.getString("baseImageUrl"),
                                        obj.getString("init_price"),
                                        obj.getString("start_date"),
                                        obj.getString("end_date"),
                                        obj.getString("end_time"),
                                        obj.getString("currentPrice"),
                                        obj.getString("min_interval_price"),
                                        obj.getString("central_values"),
                                        obj.getString("max_interval_price"),
                                        obj.getInt("usecode"),
                                        obj.getString("BidderName"),
                                        obj.getString("status")));
                            }
                            pDialog.hide();
                            // getActivity is read when the reply arrives, not when the request was
                            // made.
                            recAuction.setAdapter(new aucRecAdapter(getActivity(), aucData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(aucReq, REQUEST_TAG);
    }
}
