/*
 * Lists the signed-in customer's orders and opens the details of a tapped order. getMyOrder posts
 * the order request for the stored customer_id, fills ordMap with one field list per order, and
 * setData shows a header row followed by one row per order. A tap on row p (p greater than 0)
 * makes getOrdDet fetch the items of order p-1. setOrderItem then passes those items and that
 * order's totals to OrderDetailsFragment.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.orderAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.orderItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment{
    public static final String TAG = "ORDERLIST";
    private static final String REQUEST_TAG = "ORDERLISTREQEST";
    /**
     * Key is the order's position in the response array. The value holds the fields at the indexes
     * marked in getMyOrder.
     */
    private Map<Integer, List<String>> ordMap ;
    private ArrayList<orderItem> orderData ;
    private TextView barTitle ;
    private DBConHelper db ;
    private orderAdapter ordAdp ;
    /**
     * Items of the order being opened, keyed 0 to n-1. Indexes: 0 product_id, 1 product_name, 2
     * thumbnail, 3 sku, 4 qty, 5 unit_price, 6 options.
     */
    private Map<Integer,List<String>> ordItemMap ;
    private StringRequest ordReq;
    private ListView myOrdLst ;
    private SweetAlertDialog pDialog1 ;
    private SweetAlertDialog pDialog2 ;
    private StringRequest ordDetReq;
    private String getOrderURL=constants.getOrderURL;
    private String getOrderDetURL=constants.getOrderDetURL;
    private String url ;
    private String ordDetUrl ;
    
    public OrderListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_order_list, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_order_list));
        functions.setTitleSize(getActivity(),barTitle);
        myOrdLst = layout.findViewById(R.id.myOrderList);
        db= new DBConHelper(getActivity());
        getMyOrder();
        setClick();
        return layout;
    }



    void getMyOrder(){
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper() .setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try{
            pDialog1.show();
        }catch (Exception e){e.printStackTrace();}
        // The customer id comes from the local user record, so a user must be stored before this
        // runs.
        url=getOrderURL+"?customer_id="+db.getUser().get("customer_id");
        ordReq= new StringRequest(com.android.volley.Request.Method.POST,
                url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try{

                            Log.i(TAG,"response="+response);
                            JSONObject object  = new JSONObject(response);
                            // Created before the message check, so a "not" reply leaves the map
                            // empty.
                            ordMap= new HashMap<>();
                            // Any message containing "not" counts as no orders. It is shown as a
                            // toast, and the list is left without an adapter.
                            if (object.getString("message").contains("not")){
                                Toast.makeText(getActivity(),object.getString("message"),Toast.LENGTH_LONG).show();
                                pDialog1.hide();
                            }else {
                                JSONArray arr = object.getJSONArray("orderlisting");
                                for (int i = 0 ;i<arr.length();i++){
                                    List<String> ord = new ArrayList<>();
                                    ord.add(arr.getJSONObject(i).getString("order_date"));//0
                                    ord.add(arr.getJSONObject(i).getString("increment_id"));//1
                                    Log.i(TAG,arr.getJSONObject(i).getString("increment_id"));
                                    ord.add(arr.getJSONObject(i).getString("order_id"));//2
                                    ord.add(arr.getJSONObject(i).getString("ship_to"));//3
                                    ord.add(arr.getJSONObject(i).getString("status"));//4
                                    ord.add(arr.getJSONObject(i).getString("base_grand_total"));//5
                                    ord.add(arr.getJSONObject(i).getString("grand_total"));//6
                                    ord.add(arr.getJSONObject(i).getString("base_currency_code"));//7
                                    ord.add(arr.getJSONObject(i).getString("order_currency_code"));//8
                                    ord.add(arr.getJSONObject(i).getString("order_currency_symbol"));//9
                                    ord.add(arr.getJSONObject(i).getString("subtotal"));//10
                                    ord.add(arr.getJSONObject(i).getString("shipping_amount"));//11
                                    ordMap.put(i,ord);
                                }
                                pDialog1.hide();
                                // Called only after every order has parsed, so the list never
                                // shows a partial set.
                                setData();
                            }

                        }catch (JSONException e){pDialog1.hide();e.printStackTrace();}
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog1.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(ordReq, REQUEST_TAG);

    }
    void setData(){
        pDialog1.hide();
        orderData=new ArrayList<>();
        // Row 0 is a header built from string resources. This is why list position p corresponds
        // to ordMap key p-1.
        orderData.add(new orderItem(getString(R.string.my_order_number),"","",getString(R.string.order_price),constants.def1ImgURL));
        // Each row shows the increment_id (index 1) and the grand_total (index 6) of the order
        // with the same key.
        for (int i=0; i<ordMap.size();i++){
            orderData.add(new orderItem(
                    ordMap.get(i).get(1),"","",
                    ordMap.get(i).get(6),
                    constants.def1ImgURL));
        }
        ordAdp = new orderAdapter(getActivity(),orderData);
        myOrdLst.setAdapter(ordAdp);
    }
    void setClick(){
        myOrdLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header row
                if (i>0){
                    getOrdDet(i);
                }
            }
        });
    }

    void getOrdDet(final int ps){
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper() .setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try{
            pDialog2.show();
        }catch (Exception e){e.printStackTrace();}
        // Example: tapping list position 3 sends order_id from ordMap key 2, the third order in
        // the response.
        ordDetUrl = getOrderDetURL + "?customer_id="+db.getUser().get("customer_id")+
                "&order_id="+ordMap.get(ps-1).get(2);
        ordDetReq = new StringRequest(com.android.volley.Request.Method.POST,
                ordDetUrl.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject object = new JSONObject(response);
                            // The items are read from the first OrderInformation entry, under the
                            // key "order_itmes" as the server spells it.
                            JSONArray arr = object.getJSONArray("OrderInformation").getJSONObject(0).getJSONArray("order_itmes");
                            ordItemMap = new HashMap<>();
                            for (int i = 0; i < arr.length(); i++) {
                                List<String > data = new ArrayList<>();
                                data.add(arr.getJSONObject(i).getString("product_id"));//0
                                data.add(arr.getJSONObject(i).getString("product_name"));
                                data.add(arr.getJSONObject(i).getString("thumbnail"));
                                data.add(arr.getJSONObject(i).getString("sku"));
                                data.add(arr.getJSONObject(i).getString("qty"));
                                data.add(arr.getJSONObject(i).getString("unit_price"));
                                data.add(arr.getJSONObject(i).getString("options"));
                                ordItemMap.put(i,data);
                            }

                        }catch (JSONException e){e.printStackTrace();pDialog2.hide();return;}
                        pDialog2.hide();
                        Log.i(TAG,ordItemMap.toString());
                        // Passes the list position on; setOrderItem subtracts one to reach the
                        // order's totals.
                        setOrderItem(ps);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog2.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(ordDetReq, "SASDASDDASDS");
    }

    void setOrderItem(int i) {
        Bundle bundle =new Bundle();
        // ordItemMap is a HashMap, which is Serializable, so it can go into the Bundle as is.
        bundle.putSerializable("dataMap", (Serializable) ordItemMap);
        // Indexes 10 and 11 are the subtotal and shipping_amount of the tapped order.
        bundle.putString("subtotal", ordMap.get(i - 1).get(10));
        bundle.putString("shipping_amount",ordMap.get(i-1).get(11));
        OrderDetailsFragment frg = new OrderDetailsFragment();
        frg.setArguments(bundle);
        FragmentManager frgm = getActivity().getSupportFragmentManager();
        FragmentTransaction frgt = frgm.beginTransaction();
        // The order list stays on the back stack, so Back returns to it from the details.
        frgt.replace(R.id.fragment_cont,frg);
        frgt.addToBackStack("OrderDetails2");
        frgt.commit();
    }
}
