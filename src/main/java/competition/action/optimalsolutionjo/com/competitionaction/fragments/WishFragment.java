/*
 * Loads the customer's wish list and shows it, with a message when the list is empty. onCreateView
 * sets the title and the layout manager, finds the empty-message view, creates the DBConHelper and
 * calls getWish. getWish posts the customer id and parses the reply into two structures that share
 * row indexes: wishData holds name, price and thumbnail per row, and wishMap holds that row's
 * product_id. Both go to detOrdAdapter together with the empty-message view.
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
import competition.action.optimalsolutionjo.com.competitionaction.adapters.detOrdAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.detItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishFragment extends Fragment {
    public static final String TAG = "WISHFRAG";
    private static final String REQUEST_TAG = "WISHREQ";
    private TextView barTitle, wishEmptyTxt;
    private RecyclerView recWish;
    private DBConHelper db;
    private SweetAlertDialog pDialog;
    private StringRequest wishReq;
    private List<detItem> wishData;
    /**
     * The key is the row index and the value is a one-element list with that row's product_id, so
     * row i of wishData pairs with wishMap.get(i).
     */
    private Map<Integer, List<String>> wishMap;
    /**
     * Holds the last URL built, before the language segment is swapped.
     */
    private String url;

    public WishFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_wish, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_wish));
        functions.setTitleSize(getActivity(), barTitle);
        recWish = layout.findViewById(R.id.recWish);
        recWish.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        wishEmptyTxt = layout.findViewById(R.id.wishEmptyTxt);
        // Must exist before getWish, which reads the user and the language from it.
        db = new DBConHelper(getActivity());
        getWish();
        return layout;
    }

    void getWish() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Customer 15 gives getWishURL?customer_id=15; the request line then swaps "/en/" for the
        // stored language name.
        url = constants.getWishURL + "?customer_id=" + db.getUser().get("customer_id");
        wishReq = new StringRequest(Request.Method.POST,
                url.replace("/en/", "/" + db.getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            wishData = new ArrayList<>();
                            wishMap = new HashMap<>();
                            // The reply must hold a "products" array. An empty array produces an
                            // adapter with no rows and shows the empty message.
                            JSONArray arr = new JSONObject(response).getJSONArray("products");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                List<String> tmp = new ArrayList<>();
                                tmp.add(obj.getString("product_id"));
                                wishMap.put(i, tmp);
                                // detItem keeps only the name, price and thumbnail; the product id
                                // for the same row lives in wishMap.
                                wishData.add(new detItem(obj.getString("product_name"), obj.getString("price"), obj.getString("thumb_image")));
                            }
                            pDialog.hide();
                            // The adapter receives the rows, the id map and the value 1 as its
                            // fourth argument.
                            detOrdAdapter wishAdp = new detOrdAdapter(getActivity(), wishData, wishMap, 1);
                            // The adapter is also given the empty-message view.
                            wishAdp.setWishEmptyTxt(wishEmptyTxt);
                            recWish.setAdapter(wishAdp);
                            // The message is only turned on here; nothing in this class hides it
                            // again.
                            if (wishData.size() == 0) {
                                wishEmptyTxt.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(wishReq, REQUEST_TAG);
    }
}
