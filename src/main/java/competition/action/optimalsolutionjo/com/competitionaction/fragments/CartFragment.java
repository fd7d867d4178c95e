/*
 * Shows the signed-in customer's cart and opens checkout. onCreateView sets the title, wires the
 * checkout button to CheckoutFragment, creates the DBConHelper and calls getCart, which posts the
 * customer id and email. The parser fills two structures that share row indexes: cartData with one
 * cartItem per row, and cartMap with that row's quote_id. It also updates the activity's cart
 * badge. setData then hands both structures to recCartAdapter and shows either the empty message
 * or the checkout button.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.recCartAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.cartItem;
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

public class CartFragment extends Fragment {
    public static final String TAG = "CARTFRAG";
    private static final String REQUEST_TAG = "CARTREQ";
    private TextView barTitle, cartEmptyTxt;
    private RecyclerView recCart;
    private Button checkOut;
    /**
     * Must be created before getCart runs, because getCart reads the user and the language from
     * it.
     */
    private DBConHelper db;
    private SweetAlertDialog pDialog;
    private StringRequest cartReq;
    private List<cartItem> cartData;
    /**
     * The key is the row index and the value is a one-element list holding that row's quote_id, so
     * adapter row i pairs with cartMap.get(i).
     */
    private Map<Integer, List<String>> cartMap;
    private String url;

    public CartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_cart, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_cart));
        functions.setTitleSize(getActivity(), barTitle);
        recCart = layout.findViewById(R.id.recCart);
        recCart.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cartEmptyTxt = layout.findViewById(R.id.cartEmptyTxt);
        checkOut = layout.findViewById(R.id.checkOut);
        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever is in fragment_cont and keeps the cart on the back stack under
                // "Checkout1". Back returns here and recreates this view, which runs onCreateView
                // and getCart again.
                ft.replace(R.id.fragment_cont, new CheckoutFragment());
                ft.addToBackStack("Checkout1");
                ft.commit();
            }
        });
        db = new DBConHelper(getActivity());
        getCart();
        return layout;
    }

    void getCart() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored user is read twice, once for each parameter. Customer 7 gives
        // base?customer_id=7&email= followed by the stored email, unencoded. The language segment
        // is swapped on the next request line.
        url = constants.cartItemURL + "?customer_id=" + db.getUser().get("customer_id") + "&email=" + db.getUser().get("email");
        // The badge is the activity's, and follows the cart even when the reply comes after the user left.
        final FragmentActivity activity = getActivity();
        cartReq = new StringRequest(Request.Method.POST,
                url.replace("/en/", "/" + db.getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            cartData = new ArrayList<>();
                            cartMap = new HashMap<>();
                            JSONArray cart = new JSONObject(response).getJSONArray("CartProduct");
                            // An empty CartProduct array leaves both collections empty and the
                            // badge untouched. setData then shows the empty message.
                            if (cart.length() > 0) {
                                // Only the first cart object in CartProduct is read.
                                JSONArray arr = cart.getJSONObject(0).getJSONArray("cart_itmes");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    List<String> tmp = new ArrayList<>();
                                    tmp.add(obj.getString("quote_id"));
                                    cartMap.put(i, tmp);
                                    // qty is read as an int and turned back into text, so 3
                                    // becomes "3", and a server value of 2.0 is coerced to "2".
                                    cartData.add(new cartItem(obj.getInt("qty") + "", obj.getString("thumbnail"),
                                            obj.getString("product_id"), obj.getString("quote_id"),
                                            obj.getString("product_name"), obj.getString("final_price")));
                                }
                                TextView cartCount = activity.findViewById(R.id.cart_count);
                                cartCount.setVisibility(View.VISIBLE);
                                // The badge text comes from items_count in the reply, not from the
                                // number of rows parsed.
                                cartCount.setText(cart.getJSONObject(0).getString("items_count"));
                            }
                            pDialog.hide();
                            // Runs only when the whole reply parsed. A JSONException skips it
                            // along with the dialog hide.
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(cartReq, REQUEST_TAG);
    }

    /**
     * Builds a new adapter over the current rows and quote ids. This method only turns views on:
     * it never hides the empty message or the checkout button.
     */
    void setData() {
        recCartAdapter cartAdp = new recCartAdapter(getActivity(), cartData, cartMap);
        // The adapter is also given the empty-message view.
        cartAdp.setCartEmptyTxt(cartEmptyTxt);
        recCart.setAdapter(cartAdp);
        if (cartData.size() == 0) {
            cartEmptyTxt.setVisibility(View.VISIBLE);
        } else {
            checkOut.setVisibility(View.VISIBLE);
        }
    }
}
