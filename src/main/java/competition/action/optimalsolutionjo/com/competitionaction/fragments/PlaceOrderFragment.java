/*
 * Runs checkout for the current cart. On view creation it queues separate requests for payment
 * methods, cart items, shipping methods and wallet balance. Each request has its own progress
 * dialog, and each stores its parsed result in integer-keyed maps or arrays held as fields. When
 * the cart arrives, setOrderData joins the cart rows with the city map and city name from the
 * fragment arguments to build the summary list: items, subtotal, shipping fee and total. Tapping
 * the payment field opens a picker, which can lead through a wallet-amount dialog and a second
 * picker for the remainder. Placing the order reads all these fields, so the payment, shipping and
 * cart responses must have arrived first.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import competition.action.optimalsolutionjo.com.competitionaction.MainActivity;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.orderAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.orderItem;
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

public class PlaceOrderFragment extends Fragment {
    /**
     * Log tag shared by every Log call in this fragment.
     */
    public static final String TAG = "PLCEORDERRFGRG";
    /**
     * Queue tag for the cart, payment and wallet requests; the shipping request is queued under a
     * different tag.
     */
    private static final String REQUEST_TAG = "PLACEORDEREQ";
    private StringRequest cartStrReq, orderReq, shipReq, shippingReq, paymentReq, walletReq;
    private DBConHelper db;
    private ListView orderList;
    private Button placeOrderBtn;
    /**
     * Progress dialogs: 1 for the cart, 2 for shipping, 3 for placing the order, 4 for payment
     * methods, 5 for the wallet. Each is hidden by its own request's callbacks.
     */
    private SweetAlertDialog pDialog1, pDialog2, pDialog3, pDialog4, pDialog5;
    /**
     * Keyed by position in the response. Each list holds ten strings in fixed order: quote id,
     * created time, product id, name, thumbnail, sku, qty, unit price, final price, options.
     * setOrderData reads indexes 3, 4, 6, 7 and 8.
     */
    private Map<Integer, List<String>> cartMap;
    /**
     * Position to [payment_code, payment_title]. setOrder matches index 1 against the payment
     * field text, and the pickers read index 0 to pick an icon.
     */
    private Map<Integer, List<String>> paymentMap;
    /**
     * Position to [code, title] of the shipping methods; only the code of entry 0 is sent with the
     * order.
     */
    private Map<Integer, List<String>> shippingMap;
    /**
     * Comes from the "cityMap" argument; index 1 of each list is compared with the "city"
     * argument, and index 3 is parsed as the shipping fee.
     */
    private Map<Integer, List<String>> cityMap;
    private String getCartURL = constants.cartItemURL;
    private String placeOrderURL = constants.placeOrderURL;
    private String getShippingURL = constants.getShippingURL;
    private String getWalletURl = constants.getWalletURl;
    private String getUrl, orderUrl, walletUrl, walletAmount;
    private String paymentURL = constants.paymentURL;
    /**
     * Payment titles in response order, so paymentArr[i] pairs with paymentMap key i. When
     * functions.isWallet returns false, one extra last slot holds WalletPay.
     */
    private String[] paymentArr;
    private String address;
    private String name;
    private String cityName;
    /**
     * Both start at 0 and keep their previous value when no match is found.
     */
    private int cityIndex, paymentIndex;
    /**
     * "0" means no wallet credit; any other value is sent as credit_amount.
     */
    private String credit_amount;
    /**
     * Incremented once per parsed cart item and compared with cartMap's size before the summary is
     * built.
     */
    private int num;
    private orderAdapter ordAdp;
    private ArrayList<orderItem> orderData;
    private HashMap<Integer, List<Integer>> hashData;
    private EditText paymentEt;
    /**
     * After setOrderData this is subtotal plus shipping fee; showAmount compares the entered
     * credit against it.
     */
    private Double totalPrice;
    private ViewGroup footer;
    /**
     * Shared loop counter that lets both pickers pair each title with the paymentMap entry at the
     * same index.
     */
    private int count;
    private String paymentMeth, mNumber;
    private Intent mainActivity;
    private TextView barTitle;
    /**
     * paymentArr without its last element; offered for the remainder after a partial wallet
     * payment.
     */
    private String[] payArr;
    private String paymentName;
    private MaterialDialog mDlg;
    /**
     * Wallet credit typed in showAmount, normalized to always contain a decimal part.
     */
    private String enteredCredit;
    /**
     * When non-empty, this overrides the payment code sent by setOrder. showAmount sets it when
     * the credit covers the whole total, and the payment field's click resets it.
     */
    private String free;
    /**
     * Localized wallet label; it also serves as the picker entry's code, which is how a wallet
     * choice is detected.
     */
    private String WalletPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_order, container, false);
        db = new DBConHelper(getActivity());
        orderList = v.findViewById(R.id.orderList);
        placeOrderBtn = v.findViewById(R.id.CheckOutBtn);
        free = "";
        // Read before getPayment runs, because that response appends this label to paymentArr.
        WalletPay = getString(R.string.pay_using_wallet);
        // The title bar belongs to the host activity's layout, not this fragment's view.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_order));
        functions.setTitleSize(getActivity(), barTitle);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.order_footer, null);
        // Inflated with orderList as parent only for layout params (attach false); setOrderData
        // adds it later through addFooterView.
        footer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.order_footer, orderList, false);
        paymentEt = v.findViewById(R.id.outPayment);
        // TYPE_NULL keeps the soft keyboard from editing the field while it stays focusable; its
        // text is only set in code after a picker choice.
        paymentEt.setRawInputType(InputType.TYPE_NULL);
        paymentEt.setFocusable(true);
        credit_amount = "0";
        hashData = new HashMap<Integer, List<Integer>>();
        // These requests run independently and may answer in any order, so the picker needs
        // paymentArr and setOrder needs shippingMap, cityIndex and paymentMap to be filled before
        // the user taps.
        getPayment();
        getCartData();
        setOnClick();
        getShipping();
        getWallet();
        return v;
    }

    public void getCartData() {
        // The customer_id and email of the stored user record identify whose cart is fetched.
        getUrl = getCartURL + "?customer_id=" + db.getUser().get("customer_id").toString()
                + "&email=" + db.getUser().get("email").toString();
        // Swaps the "/en/" path segment for the stored lang_name; with lang_name L, ".../en/..."
        // becomes ".../L/...".
        cartStrReq = new StringRequest(Request.Method.POST, getUrl.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects the items under CartProduct[0].cart_itmes, with the key
                            // spelled exactly as written here.
                            JSONArray cart = new JSONObject(response).getJSONArray("CartProduct").getJSONObject(0).getJSONArray("cart_itmes");


                            Log.i(TAG, cart.toString());
                            // Rebuilt on each response, so keys run 0..n-1 for the latest cart
                            // only.
                            cartMap = new HashMap<>();

                            for (int i = 0; i < cart.length(); i++) {
                                num++;
                                List<String> tmp = new ArrayList<>();
                                tmp.add(cart.getJSONObject(i).getString("quote_id"));
                                tmp.add(cart.getJSONObject(i).getString("created_at"));
                                tmp.add(cart.getJSONObject(i).getString("product_id"));
                                tmp.add(cart.getJSONObject(i).getString("product_name"));
                                tmp.add(cart.getJSONObject(i).getString("thumbnail"));
                                tmp.add(cart.getJSONObject(i).getString("sku"));
                                // qty is read as an int and stored back as a string, so a value
                                // such as 2 is kept as "2".
                                tmp.add(cart.getJSONObject(i).getInt("qty") + "");
                                tmp.add(cart.getJSONObject(i).getString("unit_price"));
                                tmp.add(cart.getJSONObject(i).getString("final_price"));
                                tmp.add(cart.getJSONObject(i).getString("options"));
                                cartMap.put(i, tmp);
                            }

                            Log.i(TAG, String.valueOf(num));
                            Log.i(TAG, String.valueOf(cartMap.size()));

                            // The progress dialog is hidden before the summary list is built from
                            // cartMap.
                            if (num == cartMap.size()) {
                                pDialog1.hide();
                                setOrderData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once the fragment is detached, getActivity and getString can't be used,
                        // so the handler returns early.
                        if (!isAdded()) return;
                        pDialog1.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });
        // The dialog is created after the request object but before queueing; Volley delivers
        // callbacks later on the main thread, so pDialog1 is already set when they run.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        // Any failure to show the dialog is only logged, and the request is queued regardless.
        try {
            pDialog1.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(cartStrReq, REQUEST_TAG);
    }

    void setOrderData() {
        // Unchecked cast: the caller must put a Map<Integer, List<String>> under "cityMap".
        cityMap = (Map<Integer, List<String>>) getArguments().getSerializable("cityMap");
        cityName = getArguments().getString("city");
        totalPrice = 0.0;
        orderData = new ArrayList<>();
        // Header row made from localized column labels with the default image.
        orderData.add(new orderItem(getString(R.string.order_name), getString(R.string.order_price), getString(R.string.order_quantity), getString(R.string.order_price), constants.def1ImgURL));

        for (int i = 0; i < cartMap.size(); i++) {
            // orderItem gets name (3), unit price (7), quantity (6), final price (8) and thumbnail
            // (4) from each cart row.
            orderData.add(new orderItem(cartMap.get(i).get(3), cartMap.get(i).get(7), cartMap.get(i).get(6), cartMap.get(i).get(8), cartMap.get(i).get(4)));
            // The subtotal sums final_price values; for example, "10.5" and "4" give 14.5.
            totalPrice += Double.parseDouble(cartMap.get(i).get(8));
        }

        // Linear search for the entry whose index 1 equals the chosen city name; the first match
        // wins.
        for (int i = 0; i < cityMap.size(); i++) {
            if (cityMap.get(i).get(1).equals(cityName)) {
                cityIndex = i;
                break;
            }
        }

        Log.i(TAG, cityMap.get(1).get(1));
        // Subtotal row; the quantity column shows " 1 " and the price repeats in both price
        // columns.
        orderData.add(new orderItem(getString(R.string.order_sub_total), totalPrice + "", " 1 ", totalPrice + "", constants.def1ImgURL));
        orderData.add(new orderItem(getString(R.string.order_shipping), cityMap.get(cityIndex).get(3), " 1 ", cityMap.get(cityIndex).get(3), constants.shippingImgURL));
        // The fee at index 3 is added after the subtotal row is made; subtotal 14.5 with fee "2"
        // gives a total row of 16.5.
        totalPrice += Double.parseDouble(cityMap.get(cityIndex).get(3));
        orderData.add(new orderItem(getString(R.string.order_total_price), totalPrice + "", " 1 ", totalPrice + "", constants.def1ImgURL));
        // The footer is added before setAdapter is called, in the same pass that builds the list.
        orderList.addFooterView(footer);
        ordAdp = new orderAdapter(getActivity(), orderData);
        orderList.setAdapter(ordAdp);

    }

    void getShipping() {
        // String.replace swaps every "en" in the URL, not only the language segment.
        shipReq = new StringRequest(Request.Method.POST, getShippingURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            // Expects the list under "availableShippingMehods", with the key
                            // spelled exactly as written.
                            JSONArray ship = new JSONObject(response).getJSONArray("availableShippingMehods");
                            shippingMap = new HashMap<Integer, List<String>>();
                            for (int i = 0; i < ship.length(); i++) {
                                List<String> tmpShip = new ArrayList<>();
                                tmpShip.add(ship.getJSONObject(i).getString("code"));
                                tmpShip.add(ship.getJSONObject(i).getString("title"));
                                shippingMap.put(i, tmpShip);
                                Log.i(TAG, ship.getJSONObject(i).toString());
                                // Hidden inside the loop, so it is dismissed as soon as one method
                                // has been parsed.
                                pDialog2.hide();
                            }


                            Log.i(TAG, shippingMap.toString());

                        } catch (Exception ex) {
                            ex.printStackTrace();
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
        AppSingleton.getInstance(getActivity()).addToRequestQueue(shipReq, "sdasdasd");
        // Created after queueing; the callbacks reach pDialog2 only after this method has returned
        // on the main thread.
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.i(TAG, "here");
    }

    void getPayment() {
        // Replacing the language segment also hits "Payment", so the method name is restored afterwards
        paymentReq = new StringRequest(Request.Method.POST,
                paymentURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()).replace("getPaymartMethods", "getPaymentMethods"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            paymentMap = new HashMap<Integer, List<String>>();
                            // Expects the list under "availablePaymentMehods", with the key
                            // spelled exactly as written.
                            JSONArray payment = new JSONObject(s).getJSONArray("availablePaymentMehods");
                            JSONArray payNames = new JSONArray();

                            // When isWallet is true the array holds only the server's titles;
                            // otherwise it gets one extra slot for the wallet label.
                            if (functions.isWallet(getActivity())) {
                                paymentArr = new String[payment.length()];
                            } else {
                                paymentArr = new String[payment.length() + 1];
                            }

                            for (int i = 0; i < payment.length(); i++) {
                                List<String> p = new ArrayList<>();

                                p.add(payment.getJSONObject(i).getString("payment_code"));
                                p.add(payment.getJSONObject(i).getString("payment_title"));
                                // Same index in paymentArr and paymentMap, which the pickers and
                                // setOrder rely on to match titles to codes.
                                paymentArr[i] = p.get(1);
                                paymentMap.put(i, p);
                            }



                            Log.i(TAG, "TGGGGG" + paymentMap.toString());

                            if (functions.isWallet(getActivity()) == false) {
                                // Fills the extra slot made above under the same condition.
                                paymentArr[payment.length()] = WalletPay;
                            }

                            pDialog4.hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                pDialog4.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        pDialog4 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog4.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog4.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog4.show();
        } catch (Exception error) {
            error.printStackTrace();
        }
        AppSingleton.getInstance(getActivity()).addToRequestQueue(paymentReq, REQUEST_TAG);
    }

    void setOnClick() {
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrder();

            }
        });
        paymentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears any full-wallet override from an earlier choice before a new one is
                    // made.
                    free = "";
                    // CountryPicker serves as a generic list: each entry uses the payment title as
                    // name, code and dial code, and the icon depends on the payment code.
                    final CountryPicker picker = CountryPicker.newInstance(getString(R.string.out_payment));
                    List<Country> countryList = new ArrayList<>();
                    count = 0;
                    // Titles whose code is none of the three handled codes are left out of the
                    // list.
                    for (String p : paymentArr) {
                        Country c = null;
                        try {
                            if (paymentMap.get(count).get(0).equals("free")) {
                                c = new Country(p, p, p, R.drawable.paypal_ico);
                                countryList.add(c);

                            } else if (paymentMap.get(count).get(0).equals("paypal_billing_agreement")) {
                                c = new Country(p, p, p, R.drawable.paypal_ico);
                                countryList.add(c);
                            } else if (paymentMap.get(count).get(0).equals("cashondelivery")) {
                                c = new Country(p, p, p, R.drawable.delivery_ico);
                                countryList.add(c);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The wallet entry has no payment method record
                            if (functions.isWallet(getActivity()) == false) {

                                // The same isWallet test that added the extra slot in getPayment,
                                // so the wallet row appears only when that slot exists.
                                countryList.add(new Country(p, p, p, R.drawable.wallet_ico));
                            }

                        }

                        count++;
                    }

                    picker.setCountriesList(countryList);

                    picker.setListener(new CountryPickerListener() {
                        @Override
                        public void onSelectCountry(String name, String code, String dialCode,
                                                    int flagDrawableResID) {

                            try {
                                // Entry codes are titles, so choosing the wallet entry opens the
                                // amount dialog instead of filling the field.
                                if (WalletPay.equals(code)) {
                                    showAmount();

                                } else {
                                    // The field gets a title from paymentArr, which setOrder later
                                    // matches back to a paymentMap entry.
                                    paymentEt.setText(paymentArr[functions.getIndex(paymentArr, code)]);
                                }
                                picker.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // If anything above throws, the field is still set from the chosen
                                // code.
                                paymentEt.setText(paymentArr[functions.getIndex(paymentArr, code)]);

                            }


                        }
                    });

                    picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    void setOrder() {
        try {
            // With no payment chosen, only a toast is shown and nothing is sent.
            if (paymentEt.getText().toString().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.no_payment_msg), Toast.LENGTH_LONG).show();
            } else {
                // Finds the method by title; if the field shows the wallet label no entry matches,
                // and paymentIndex keeps its last value.
                for (int i = 0; i < paymentMap.size(); i++) {
                    if (paymentMap.get(i).get(1).equals(paymentEt.getText().toString())) {
                        paymentIndex = i;
                        break;
                    }
                }

                // A full-wallet choice sends the code stored in free; otherwise the code of the
                // matched entry is sent.
                if (free.equals("")) {
                    paymentMeth = paymentMap.get(paymentIndex).get(0);
                } else {
                    paymentMeth = free;
                }

                Log.i(TAG, db.getUser().get("mobile").toString());
                Log.i(TAG, db.getUser().get("mobile").toString().substring(0, 3));
                Log.i(TAG, getString(R.string.cnt_code));

                // A mobile number that already starts with the cnt_code string is used as is;
                // otherwise cnt_code is put in front. A number shorter than three characters
                // throws here, and the outer catch only logs it.
                if (db.getUser().get("mobile").toString().substring(0, 3).equals(getString(R.string.cnt_code))) {
                    mNumber = db.getUser().get("mobile").toString();
                } else {
                    mNumber = getString(R.string.cnt_code) + db.getUser().get("mobile").toString();
                }

                // Logged only; the request below sends the same fields from map p as body
                // parameters.
                orderUrl = placeOrderURL + "?customer_id=" + db.getUser().get("customer_id").toString() +
                        "&email=" + db.getUser().get("email").toString() +
                        "&billing_firstname=" + getArguments().getString("name").split(" ")[0] +
                        "&billing_lastname=" + (getArguments().getString("name") + " ").split(" ", -1)[1] +
                        "&billing_street=" + getArguments().getString("address") +
                        "&billing_city=" + cityMap.get(cityIndex).get(1) +
                        "&billing_postcode=" + getArguments().getString("postal") +
                        "&billing_telephone=" + mNumber +
                        "&billing_country_id=JO" +
                        "&billing_region=" + cityMap.get(cityIndex).get(1) +

                        "&shipping_firstname=" + getArguments().getString("name").split(" ")[0] +
                        "&shipping_lastname=" + (getArguments().getString("name") + " ").split(" ", -1)[1] +
                        "&shipping_street=" + getArguments().getString("address") +
                        "&shipping_city=" + cityMap.get(cityIndex).get(1) +
                        "&shipping_postcode=" + getArguments().getString("postal") +
                        "&shipping_telephone=" + mNumber +
                        "&shipping_country_id=JO" +
                        "&shipping_region=" + cityMap.get(cityIndex).get(1) +
                        "&shipping_method=" + shippingMap.get(0).get(0) +

                        "&payment_method=" + paymentMeth;

                if (credit_amount.equals("0") == false) {
                    orderUrl += "&credit_amount=" + credit_amount;
                }


                Map<String, String> p;
                p = new HashMap<String, String>();

                Log.i(TAG, orderUrl);
                p.put("customer_id", db.getUser().get("customer_id").toString());
                p.put("email", db.getUser().get("email").toString());
                p.put("billing_firstname", getArguments().getString("name").split(" ")[0]);
                // Appending a space keeps index 1 valid: "Sam Lee" gives "Lee", "Sam" gives "",
                // and "Sam Lee Ray" gives "Lee". The first name is the text before the first
                // space.
                p.put("billing_lastname", (getArguments().getString("name") + " ").split(" ", -1)[1]);
                p.put("billing_street", getArguments().getString("address"));
                // The city name at index 1 of the chosen entry serves as both city and region.
                p.put("billing_city", cityMap.get(cityIndex).get(1));
                p.put("billing_postcode", getArguments().getString("postal"));
                p.put("billing_telephone", mNumber);
                p.put("billing_country_id", "JO");
                p.put("billing_region", cityMap.get(cityIndex).get(1));


                p.put("shipping_firstname", getArguments().getString("name").split(" ")[0]);
                p.put("shipping_lastname", (getArguments().getString("name") + " ").split(" ", -1)[1]);
                p.put("shipping_street", getArguments().getString("address"));
                p.put("shipping_city", cityMap.get(cityIndex).get(1));
                p.put("shipping_postcode", getArguments().getString("postal"));
                p.put("shipping_telephone", mNumber);
                p.put("shipping_country_id", "JO");
                p.put("shipping_region", cityMap.get(cityIndex).get(1));
                // Always the first shipping method returned, so shippingMap must hold at least one
                // entry.
                p.put("shipping_method", shippingMap.get(0).get(0));
                p.put("payment_method", paymentMeth);
                Log.i(TAG, credit_amount);
                Log.i(TAG, p.toString());
                Log.i(TAG, p.get("payment_method"));
                // Like the URL, credit is only included when a wallet amount was chosen.
                if (credit_amount.equals("0") == false) {
                    p.put("credit_amount", credit_amount);

                }

                // The POST goes to placeOrderURL with every "en" replaced by the language and
                // sends map p as the form body at high priority.
                AndroidNetworking.post(placeOrderURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                        .addBodyParameter(p)
                        .setTag("testId")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // pDialog3 is assigned right after this request is built, before
                                // its response is handled.
                                pDialog3.hide();
                                Log.i(TAG, response.toString());
                                try {
                                    // success 1 shows the order id from
                                    // OrderInformation[0].orderid; any other value shows the
                                    // server's message.
                                    if (response.getInt("success") == 1) {
                                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(getString(R.string.success_msg))
                                                .setContentText(getString(R.string.order_number) + " " +
                                                        response.getJSONArray("OrderInformation").getJSONObject(0).getString("orderid"))
                                                .setConfirmText(getString(R.string.gus_alert_ok))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // On confirm the wallet flag is saved as false,
                                                        // MainActivity is started, and this activity
                                                        // finishes.
                                                        functions.saveWallet(getActivity(), false);
                                                        sDialog.dismissWithAnimation();
                                                        mainActivity = new Intent(getActivity(), MainActivity.class);
                                                        startActivity(mainActivity);
                                                        getActivity().finish();


                                                    }
                                                });
                                        pDialog.show();
                                    } else {
                                        pDialog3.hide();
                                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    pDialog3.hide();
                                }
                                try {
                                    // A last hide runs after either branch or an exception.
                                    pDialog3.hide();

                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }


                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.i(TAG, anError.getErrorCode() + "");
                                Log.i(TAG, anError.getMessage() + "");
                                Log.i(TAG, anError.getErrorBody() + "");
                                Log.i(TAG, anError.getErrorDetail() + "");
                                // The error details are logged even when the fragment is gone;
                                // only the UI steps are skipped.
                                if (!isAdded()) return;
                                pDialog3.hide();
                                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                            }
                        });

                pDialog3 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog3.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog3.setTitleText(getString(R.string.loading_msg));
                try {
                    pDialog3.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    void getWallet() {


        // Unlike the other loaders, this dialog is shown before its request is built.
        pDialog5 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog5.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog5.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog5.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        walletUrl = getWalletURl + "?customer_id=" + db.getUser().get("customer_id");
        walletReq = new StringRequest(Request.Method.POST, walletUrl.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String tmpWallet;
                            if (obj.getInt("success") == 1) {

                                tmpWallet = obj.getJSONObject("profileDetails").getString("credit_value");
                                // Drops the last two characters of credit_value; "12.5000" becomes
                                // "12.50". If success isn't 1, walletAmount is left unchanged.
                                walletAmount = tmpWallet.substring(0, tmpWallet.length() - 2);
                            }
                            pDialog5.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                pDialog5.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(walletReq, REQUEST_TAG);
    }

    void showAmount() {

        // Copies all but the last title; with [A, B, Wallet] the remainder picker offers [A, B].
        payArr = new String[paymentArr.length - 1];

        for (int v = 0; v < paymentArr.length - 1; v++) {
            payArr[v] = paymentArr[v];
        }
        String def = "";
        try {
            // The input is prefilled with the total only when the balance covers it; otherwise it
            // starts empty.
            if (totalPrice <= Double.parseDouble(walletAmount)) {
                def = totalPrice + "";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mDlg = new MaterialDialog.Builder(getActivity())
                .title(R.string.wallet_ammount_msg)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input("", def, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        Log.i(TAG, walletAmount + "<" + input);

                        // Normalizes the input: "5" becomes "5.0", "5." becomes "5.0", and "5.25"
                        // is unchanged.
                        if (input.toString().contains(".")) {
                            if (input.toString().substring(input.length() - 1, input.length()).equals(".")) {
                                enteredCredit = input + "0";
                            } else {
                                enteredCredit = input + "";
                            }

                        } else {
                            enteredCredit = input + ".0";
                        }

                        // Checks run in order. Above the balance, or above the total, shows a
                        // toast and reopens the dialog. Equal to the total pays all by wallet.
                        // Below the total asks for a second method. With total 16.5, balance 20
                        // and input 10, showLast runs.
                        if (Double.parseDouble(walletAmount) < Double.parseDouble(enteredCredit)) {
                            Toast.makeText(getActivity(), getString(R.string.no_wallet_ammount_msg), Toast.LENGTH_LONG).show();
                            showAmount();
                            dialog.hide();
                        } else if (totalPrice < Double.parseDouble(enteredCredit)) {
                            Toast.makeText(getActivity(), getString(R.string.above_ammount_msg), Toast.LENGTH_LONG).show();
                            showAmount();
                            dialog.hide();
                        } else if (totalPrice == Double.parseDouble(enteredCredit)) {
                            credit_amount = enteredCredit;
                            paymentEt.setText(WalletPay);
                            // Makes setOrder send this code instead of a paymentMap entry's code,
                            // while credit_amount carries the full total.
                            free = "cashondelivery";


                        } else if (totalPrice > Double.parseDouble(enteredCredit)) {
                            // showLast dismisses mDlg, the dialog showAmount most recently built.
                            showLast();
                            dialog.hide();
                        }
                        dialog.hide();
                    }
                }).show();


    }

    void showLast() {
        mDlg.dismiss();
        // Same icon rules as the main picker but over payArr, with no wallet fallback row.
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.another_mssg));
        List<Country> countryList = new ArrayList<>();
        count = 0;
        for (String p : payArr) {
            Country c = null;
            try {
                if (paymentMap.get(count).get(0).equals("free")) {
                    c = new Country(p, p, p, R.drawable.paypal_ico);
                    countryList.add(c);

                } else if (paymentMap.get(count).get(0).equals("paypal_billing_agreement")) {
                    c = new Country(p, p, p, R.drawable.paypal_ico);
                    countryList.add(c);
                } else if (paymentMap.get(count).get(0).equals("cashondelivery")) {
                    c = new Country(p, p, p, R.drawable.delivery_ico);
                    countryList.add(c);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            count++;
        }

        picker.setCountriesList(countryList);

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode,
                                        int flagDrawableResID) {


                // Sets the field to the chosen title and records the credit, so setOrder sends
                // that method's code together with credit_amount.
                paymentEt.setText(payArr[functions.getIndex(payArr, code)]);
                credit_amount = enteredCredit;
                picker.dismiss();

            }
        });

        picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Writes false through functions.saveCodeCart; exceptions are only logged.
            functions.saveCodeCart(getActivity(), false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Runs on every pause, so the same reset also happens before the fragment is
            // destroyed.
            functions.saveCodeCart(getActivity(), false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
