/*
 * Runs a keyword product search against a shop endpoint and shows the results as a two-column
 * grid. onCreateView sets up the views and calls getSerData, which sends a POST through the shared
 * Volley queue while a progress dialog is shown. The response listener parses each product into a
 * positional list of strings in serMap, and setSerRecData then turns those lists into tabsItem
 * cards for recTabsAdapter. When the response has no products, a not-found message replaces the
 * grid. The keyword comes from the fragment arguments under "serText".
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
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
import competition.action.optimalsolutionjo.com.competitionaction.adapters.recTabsAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.tabsItem;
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

public class SearchFragment  extends Fragment {
    private TextView serTxt;
    private RecyclerView recSer;
    private StringRequest serReq;
    private SweetAlertDialog pDialog1, pDialog2;
    /**
     * Stores each product's fields as a list, keyed by its position in the response (0, 1, 2...).
     * The list indices are therefore a contract with setSerRecData and the adapter.
     */
    private Map<Integer, List<String>> serMap;
    public static final String TAG = "SERCHFRAGE";
    private String searchURL = "https://shop.example/index.php/en/appdata/index/products";
    private String url;
    private static final String REQUEST_TAG = "SERCHFRGMENT";
    recTabsAdapter serAdp;
    List<tabsItem> tData;
    Map<Integer, Map<Integer, List<String>>> sMap;
    private DrawerLayout drawer;
    private TextView barTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // The drawer and title bar belong to the host activity's layout, so they are looked up
        // there and not in rootView. The drawer is closed so it does not cover the results.
        drawer=getActivity().findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        serTxt=rootView.findViewById(R.id.serTxt);
        recSer=rootView.findViewById(R.id.recSer);
        recSer.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_search));
        functions.setTitleSize(getActivity(),barTitle);
        // Must come after the view fields above are assigned, because the request callbacks write
        // into serTxt and recSer.
        getSerData();
        return rootView;
    }
    public void getSerData(){
        // Only spaces are escaped. For the keyword "red shoe" the query becomes
        // "?keyword=red%20shoe", and any other character is sent as it is.
        url=searchURL+"?keyword="+getArguments().getString("serText").replace(" ","%20");
        // only the language path segment is swapped, not matches inside the keyword
        serReq = new StringRequest(Request.Method.POST, url.replace("/en/","/"+new DBConHelper(getActivity()).getLang().get("lang_name").toString()+"/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The callback can arrive after the user has left this screen. getString
                        // and getArguments need an attached fragment, so the result is dropped in
                        // that case.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // isNull is true both when the key is absent and when it holds JSON
                            // null. An empty array takes the else branch instead and shows an
                            // empty grid.
                            if(jsonObj.isNull("products")){
                                serTxt.setVisibility(View.VISIBLE);
                                recSer.setVisibility(View.GONE);
                                // Fills the message's "' '" placeholder with the quoted keyword,
                                // so for "shoe" it becomes "'shoe'".
                                serTxt.setText(getString(R.string.didnt_match_msg).replace("' '","'"+getArguments().getString("serText")+"'"));
                            }else{
                                JSONArray sCata = jsonObj.getJSONArray("products");
                                serMap =new HashMap<>();
                                List<String> sList;
                                for (int i = 0; i < sCata.length(); i++){
                                    sList=new ArrayList<>();
                                    // The order of these adds fixes each field's index: 0 id, 1
                                    // name, 4 price, 7 special_price, 11 thumb_image, 15
                                    // is_favorite, 16 is_saleable.
                                    sList.add(sCata.getJSONObject(i).getString("product_id"));
                                    sList.add(sCata.getJSONObject(i).getString("product_name"));
                                    sList.add(sCata.getJSONObject(i).getString("product_type"));
                                    sList.add(sCata.getJSONObject(i).getString("sku"));
                                    // Drops the last two characters of the price string, so
                                    // "25.5000" becomes "25.50".
                                    sList.add(sCata.getJSONObject(i).getString("price").substring(0,sCata.getJSONObject(i).getString("price").length()-2));
                                    sList.add(sCata.getJSONObject(i).getString("final_price"));
                                    sList.add(sCata.getJSONObject(i).getString("minimal_price"));
                                    sList.add(sCata.getJSONObject(i).getString("special_price"));
                                    sList.add(sCata.getJSONObject(i).getString("weight"));
                                    sList.add(sCata.getJSONObject(i).getString("image"));
                                    sList.add(sCata.getJSONObject(i).getString("small_image"));
                                    sList.add(sCata.getJSONObject(i).getString("thumb_image"));
                                    sList.add(sCata.getJSONObject(i).getString("special_from_date"));
                                    sList.add(sCata.getJSONObject(i).getString("special_to_date"));
                                    sList.add(sCata.getJSONObject(i).getString("short_description"));
                                    sList.add(sCata.getJSONObject(i).getString("is_favorite"));
                                    sList.add(sCata.getJSONObject(i).getString("is_saleable"));
                                    // A missing field makes getString throw JSONException, which
                                    // abandons the whole parse, so a partial grid is never shown.
                                    serMap.put(i,sList);
                                }
                                Log.i(TAG,serMap.toString());
                                setSerRecData();
                            }
                            // Reached only when parsing succeeds. A JSONException and the error
                            // listener hide the dialog on their own.
                            pDialog1.hide();
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            pDialog1.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Hides the dialog and reports the network failure. The grid keeps whatever it
                // showed before.
                pDialog1.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        }
        );
        // Created after the request but before it is queued. The listeners read pDialog1 only when
        // they run, so it is assigned by then.
        pDialog1=new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        // show() is guarded so that a failure to display the dialog still lets the request go out.
        try{
            pDialog1.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(serReq, REQUEST_TAG);
    }
    void setSerRecData(){
        tData=new ArrayList<>();
        // Depends on the keys being exactly 0 to size-1, which the parse loop guarantees.
        for (int i=0;i<serMap.size();i++){
            // Each card takes the name, trimmed price, special price and thumbnail image by index.
            tData.add(new tabsItem(serMap.get(i).get(1),serMap.get(i).get(4), serMap.get(i).get(7), serMap.get(i).get(11)));
        }
        sMap=new HashMap<>();
        // sMap holds serMap under key 0, while the adapter is given serMap itself.
        sMap.put(0,serMap);
        serAdp=new recTabsAdapter(getActivity(),tData,0,serMap);
        recSer.setAdapter(serAdp);
    }
}
