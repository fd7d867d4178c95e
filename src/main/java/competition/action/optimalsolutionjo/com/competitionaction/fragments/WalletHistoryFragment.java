/*
 * Loads the customer's credit history and shows it as a vertical list. onCreateView sets the title
 * and the layout manager, creates the DBConHelper and calls getHistory. getHistory shows a
 * progress dialog and posts the customer id to the historycredit URL, with its language segment
 * swapped. On reply it fills transData with one transItem per entry, keyed by position, and hands
 * the result to transAdapter.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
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
import competition.action.optimalsolutionjo.com.competitionaction.adapters.transAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.transItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryFragment extends Fragment {
    public static final String TAG = "WALLETHIST";
    private static final String REQUEST_TAG = "REQ_HISTORY_CREDIT";
    private TextView barTitle;
    private RecyclerView recTrans;
    private SweetAlertDialog pDialog;
    private StringRequest transReq;
    /**
     * Keys run from 0 to n-1 in reply order, so key i is the i-th history entry. A new array is
     * built on every reply.
     */
    private SparseArray<transItem> transData;
    private DBConHelper db;

    public WalletHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_history, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_wallet_history));
        functions.setTitleSize(getActivity(), barTitle);
        recTrans = v.findViewById(R.id.recTrans);
        recTrans.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Must be created before getHistory, which reads the user and the language from it.
        db = new DBConHelper(getActivity());
        getHistory();
        return v;
    }

    void getHistory() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Customer 15 gives historycredit?customer_id=15.
        String url = constants.historycredit + "?customer_id=" + db.getUser().get("customer_id");
        // String.replace swaps every "/en/" in the URL, not just the first, so with language "ar"
        // each one becomes "/ar/".
        transReq = new StringRequest(Request.Method.POST,
                url.replace("/en/", "/" + db.getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            transData = new SparseArray<>();
                            // The reply must be an object with a "historycredit" array. An empty
                            // array still installs an adapter, with no rows.
                            JSONArray arr = new JSONObject(response).getJSONArray("historycredit");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                // All five fields are kept as text. A missing key throws
                                // JSONException, which the catch only prints, so no adapter is
                                // installed for that reply.
                                transData.put(i, new transItem(obj.getString("type"), obj.getString("amount_credit"),
                                        obj.getString("end_balance"), obj.getString("date"), obj.getString("detail")));
                            }
                            pDialog.hide();
                            // getActivity is read when the reply arrives.
                            recTrans.setAdapter(new transAdapter(getActivity(), transData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(transReq, REQUEST_TAG);
    }
}
