/*
 * Shows one page of products in a RecyclerView, loads them from a server and filters them by name
 * as the user types. onViewCreated reads the page's arguments, wires the search controls and calls
 * getSub. The Volley response in getSub is parsed into subMap, one list of string fields per
 * product keyed from 0. setData turns a map of that shape into the parallel lists tData, itemId,
 * isFave and usedData, then attaches recTabsAdapter or, when the stored category id is "16",
 * usedAdapter. searchData filters subMap and hands the result to setData to replace the list,
 * while onPause and onSaveInstanceState clear subMap so that onResume resets and fetches again.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.xw.repo.XEditText;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.recTabsAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.usedAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.UrlItem;
import competition.action.optimalsolutionjo.com.competitionaction.item.tabsItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabsPagerFragment extends Fragment {
    private static final String TAG = "TabsPagerFragment";
    public static final String ARG_PAG = "arg_page";
    /**
     * Keyed by page number; getSub takes the request URL from the entry at pgNum.
     */
    private SparseArray<UrlItem> urlArr;
    private DBConHelper db;
    private int ps;
    private int pos;
    private int pageNum;
    private int pgNum;
    private String catId;
    private SweetAlertDialog pDialog;
    private RecyclerView recTabs;
    private List<tabsItem> tData;
    private StringRequest stringRequest;
    /**
     * Latest parsed response, keys 0 to n-1 in server order, each value holding fields at fixed
     * indexes (0 id, 1 name, 4 price, 5 final_price, 7 special_price, 9 image, 15 is_favorite,
     * 17-20 optional extras); searchData and the adapters read it by these positions.
     */
    private Map<Integer, List<String>> subMap;
    /**
     * Puts only ARG_PAG into the Bundle; onViewCreated also reads "urlArr", "ps", "pgNum" and
     * "catId" from it, none of which are set here.
     */
    public static TabsPagerFragment newInstance(int page) {
        TabsPagerFragment fragment = new TabsPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAG, page);
        fragment.setArguments(args);
        return fragment;
    }
    private FloatingActionButton showSerUsedBtn;
    private ImageButton locSerUsedBtn;
    private XEditText serBarUsedTxt;
    private LinearLayout SerLinerUsed;
    private List<String> itemId;
    private List<String> isFave;
    SparseArray<ArrayList<String>> usedData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabs_pager_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure below, including one thrown synchronously from getSub, is caught and logged,
        // leaving the page without a list.
        try {
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            db=new DBConHelper(getActivity());
            urlArr = this.getArguments().getSparseParcelableArray("urlArr");
            // pos and ps are both read from the same "ps" key.
            pos = this.getArguments().getInt("ps");
            ps = this.getArguments().getInt("ps");
            this.getArguments().getInt(ARG_PAG);
            pgNum=this.getArguments().getInt("pgNum");
            catId = this.getArguments().getString("catId");

            recTabs=view.findViewById(R.id.tabsRec);
            showSerUsedBtn=view.findViewById(R.id.showSerUsedBtn);
            locSerUsedBtn=view.findViewById(R.id.locSerUsedBtn);
            serBarUsedTxt=view.findViewById(R.id.serBarUsedTxt);
            SerLinerUsed=view.findViewById(R.id.SerLinerUsed);
            // Must run after the findViewById calls above, since the listeners are attached to
            // those views.
            setClick();
            recTabs.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recTabs.setHasFixedSize(true);

            // The lists start empty because the first response reaches setData with replace false,
            // which appends to them.
            tData=new ArrayList<>();
            itemId=new ArrayList<>();
            isFave=new ArrayList<>();
            usedData=new SparseArray<>();
            getSub();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void setClick(){
        try {
            showSerUsedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps the floating button for the search bar; the bar slides in from the
                    // left when the stored language is "ar" and from the right otherwise.
                    showSerUsedBtn.setVisibility(View.INVISIBLE);
                    SerLinerUsed.setVisibility(View.VISIBLE);
                    if(db.getLang().get("lang_name").equals("ar")) {
                        YoYo.with(Techniques.SlideInLeft)
                                .duration(400)
                                .repeat(0)
                                .playOn(SerLinerUsed);
                    }else {
                        YoYo.with(Techniques.SlideInRight)
                                .duration(400)
                                .repeat(0)
                                .playOn(SerLinerUsed);
                    }
                }
            });

            serBarUsedTxt.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each change refilters the whole of subMap, so deleting characters widens the
                    // results again.
                    searchData(charSequence.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * When replace is true, the lists are recreated first so search results replace the old ones.
     * When false, new products are appended to what is already held.
     */
    private void setData(Map<Integer,List<String>> _subMap,boolean replace){
        try{
            if(replace){
                tData=new ArrayList<>();
                itemId=new ArrayList<>();
                isFave=new ArrayList<>();
                usedData=new SparseArray<>();
            }

            // Only entry 0 is tested for the "null" marker; that marker map holds one entry, so
            // the toast appears once, and an empty map skips the loop and shows no toast.
            for (int m=0;m<_subMap.size();m++){
                // an empty response is stored as a single ["null"] entry
                if(!_subMap.get(0).get(0).equals("null")){
                    String strData="";
                    try {
                        Log.i(TAG,"strData->"+_subMap.get(m).get(5));
                        // When final_price (index 5) ends in ".0000" the last two characters are
                        // cut, so "15.0000" becomes "15.00"; otherwise the raw price at index 4 is
                        // used, so final "12.5" with price "15.50" shows "15.50".
                        strData=(_subMap.get(m).get(5).contains(".0000"))
                                ? _subMap.get(m).get(5).substring(0,_subMap.get(m).get(5).length()-2)
                                :_subMap.get(m).get(4);
                    }catch (Exception e){
                        e.printStackTrace();
                        strData=(_subMap.get(m).get(5).contains(".0000"))
                                ? _subMap.get(m).get(5).substring(0,0)
                                : strData;
                    }
                    // itemId, isFave and tData are appended together, so index i in each refers to
                    // the same product.
                    itemId.add(_subMap.get(m).get(0));
                    isFave.add(_subMap.get(m).get(15));
                    try {
                        ArrayList<String> usedArr=new ArrayList<>();
                        // Indexes 17-20 are review_number, number_image, contact_seller and
                        // city_seller, present only when getSub managed to read all four.
                        usedArr.add(_subMap.get(m).get(17));
                        usedArr.add(_subMap.get(m).get(18));
                        usedArr.add(_subMap.get(m).get(19));
                        usedArr.add(_subMap.get(m).get(20));
                        // The key is the product's position in tData (added below), so a product
                        // without the four fields leaves a gap and the later ones keep their rows.
                        usedData.put(tData.size(),usedArr);
                    }catch (Exception e){}
                    // The item gets the name, the derived price, the special price (empty when the
                    // server sent "0") and the image URL.
                    tData.add(new tabsItem(_subMap.get(m).get(1),strData,_subMap.get(m).get(7),_subMap.get(m).get(9)));
                }else{
                    Toast.makeText(getActivity(),getString(R.string.no_item_msg),Toast.LENGTH_LONG).show();
                }
            }

            try{
                Log.i(TAG,"catId1="+functions.getCatId(getActivity()));
                // The stored category id, not catId from the arguments, picks the adapter.
                if(functions.getCatId(getActivity()).equals("16")){
                    Log.i(TAG,"usedData="+usedData.toString());
                    setUsedData(_subMap);
                    // After a search (replace true) the floating button stays hidden because the
                    // search bar is open; after a normal load it is shown.
                    if(replace){
                        showSerUsedBtn.setVisibility(View.GONE);
                    }else{
                        showSerUsedBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    // The adapter also gets _subMap, whose keys match tData positions because both
                    // were filled in the same order.
                    recTabsAdapter recAdapter = new recTabsAdapter(getActivity(), tData, getArguments().getInt("pgNum"),_subMap);
                    recTabs.setAdapter(recAdapter);
                }
            }catch (Exception e){
                e.printStackTrace();
                // If reading the category id fails, the list still appears with recTabsAdapter.
                recTabsAdapter recAdapter = new recTabsAdapter(getActivity(), tData, getArguments().getInt("pgNum"),_subMap);
                recTabs.setAdapter(recAdapter);
            }



        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setUsedData(Map<Integer,List<String>> _subMap){
        try{
            // Switches to a single column, and this stays in place for later loads because nothing
            // restores two columns.
            recTabs.setLayoutManager(new GridLayoutManager(getActivity(),1));
            usedAdapter usedAdapter = new usedAdapter(getActivity(), tData,_subMap,getArguments().getInt("pgNum"),itemId,isFave,functions.getTabTitle(getActivity()),usedData);
            recTabs.setBackgroundColor(getResources().getColor(R.color.used_back_color));
            recTabs.setAdapter(usedAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the no-items message and attaches usedAdapter over emptied lists and an empty map.
     */
    private void setEmptyData(){
        try{
            Toast.makeText(getActivity(),getString(R.string.no_item_msg),Toast.LENGTH_LONG).show();
            usedData.clear();
            tData.clear();
            setUsedData(new HashMap<Integer, List<String>>());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getSub() {
        try {
            try {
                // Kept in its own try so that a failure to show the dialog does not stop the
                // request.
                pDialog.show();
            }catch (Exception e){e.printStackTrace();}
            Log.i(TAG, "catId=" + catId);
            // String.replace swaps every "en" in the URL for the stored language name, so
            // ".../en/..." with "ar" becomes ".../ar/...".
            stringRequest = new StringRequest(Request.Method.POST, urlArr.get(pgNum).getUrlStr().replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i(TAG,"response="+response.toString());
                        JSONObject jobj = new JSONObject(response);
                        // A new map per response means searchData only sees the latest page, while
                        // tData keeps adding rows because setData is called with replace false.
                        subMap = new HashMap<Integer, List<String>>();
                        if (!jobj.isNull("products")) {
                            JSONArray pro_array = jobj.getJSONArray("products");
                            for (int f = 0; f < pro_array.length(); f++) {
                                List<String> subData = new ArrayList<String>();
                                // getString throws on any of the first seventeen missing keys; the
                                // whole response then falls to the catch below, the dialog is
                                // hidden and nothing is added.
                                Log.i(TAG,pro_array.getJSONObject(f).getString("product_name"));
                                subData.add(pro_array.getJSONObject(f).getString("product_id"));
                                subData.add(pro_array.getJSONObject(f).getString("product_name"));
                                subData.add(pro_array.getJSONObject(f).getString("product_type"));
                                subData.add(pro_array.getJSONObject(f).getString("sku"));
                                // The price is kept as the server wrote it, with or without ".0000",
                                // so "15.50" stays "15.50".
                                subData.add((pro_array.getJSONObject(f).getString("price").contains(".0000"))
                                        ?pro_array.getJSONObject(f).getString("price")
                                        :pro_array.getJSONObject(f).getString("price"));
                                subData.add(pro_array.getJSONObject(f).getString("final_price") );
                                subData.add(pro_array.getJSONObject(f).getString("minimal_price") );
                                subData.add(pro_array.getJSONObject(f).getString("special_price").equals("0") ? "" : pro_array.getJSONObject(f).getString("special_price"));
                                subData.add(pro_array.getJSONObject(f).getString("weight"));
                                subData.add(pro_array.getJSONObject(f).getString("image"));
                                subData.add(pro_array.getJSONObject(f).getString("small_image"));
                                subData.add(pro_array.getJSONObject(f).getString("thumb_image"));
                                subData.add(pro_array.getJSONObject(f).getString("special_from_date"));
                                subData.add(pro_array.getJSONObject(f).getString("special_to_date"));
                                subData.add(pro_array.getJSONObject(f).getString("short_description"));
                                subData.add(pro_array.getJSONObject(f).getString("is_favorite"));
                                subData.add(pro_array.getJSONObject(f).getString("is_saleable"));
                                // These four are optional: reading stops at the first missing key,
                                // so a product can end up with 17 to 20 fields, and setData then
                                // adds no usedData entry for it.
                                try {
                                    subData.add(pro_array.getJSONObject(f).getString("review_number"));
                                    subData.add(pro_array.getJSONObject(f).getString("number_image"));
                                    subData.add(pro_array.getJSONObject(f).getString("contact_seller"));
                                    subData.add(pro_array.getJSONObject(f).getString("city_seller"));
                                }catch (Exception ex){}
                                subMap.put(f, subData);
                            }
                        } else {
                            List<String> subData = new ArrayList<String>();
                            subData.add("null");
                            subMap.put(0, subData);
                            Log.i(TAG, "is null");
                        }
                        // The dialog is hidden before setData so that a failure there does not
                        // leave it spinning.
                        pDialog.hide();
                        setData(subMap,false);
                    }catch (Exception e){
                        e.printStackTrace();
                        pDialog.hide();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // getString needs the fragment attached, so a late error after the fragment is
                    // detached is ignored.
                    if (!isAdded()) return;
                    pDialog.hide();
                    Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "asdasdas");
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            recTabs.destroyDrawingCache();
            // Clearing subMap empties the list's data; onResume loads it again. If no response has
            // come yet, subMap is null and the exception is caught.
            subMap.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // The list is still shown but onPause or onSaveInstanceState emptied its subMap: start
            // from fresh lists and load the products again, so that search and taps find them.
            if(recTabs.getAdapter()!=null && subMap.isEmpty()){
                // Calling setData with an empty map and replace true resets the four lists and
                // attaches an empty adapter, and getSub then appends the fresh response to them.
                setData(new HashMap<Integer, List<String>>(),true);
                getSub();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            recTabs.destroyDrawingCache();
            // Same as onPause: an empty subMap makes the next onResume reset the lists and reload.
            subMap.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    void searchData(String _word)  {
        try{
            Map<Integer,List<String>> data = new HashMap<Integer, List<String>>();
            // Keys run 0 to size-1 because getSub numbers products that way; a "null" marker entry
            // has no index 1, so the get throws and is caught.
            for (int i = 0; i < subMap.size(); i++) {
                List<String> product = subMap.get(i);
                String name=product.get(1);
                Log.i("SERRRRRRR",_word+"=="+name);
                // Case-insensitive substring match on the name: with "Red Car", "Blue Bike" and
                // "car seat", typing "CAR" gives keys 0 = "Red Car" and 1 = "car seat". An empty
                // word matches every product.
                if (name.toLowerCase().contains(_word.toLowerCase())  ) {
                    // Matches are renumbered from 0 so their keys line up with the tData positions
                    // setData builds.
                    data.put(data.size(), product);
                }
            }
            // With no matches the map is empty, so the list shows nothing and no toast appears.
            setData(data,true);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

}
