/*
 * Shows a banner pager and a two-column grid of offer products, loaded through a chain of Volley
 * requests that starts in onCreateView. imgPath fetches the list of banner names, and getImage
 * loads each bitmap. Once every banner has finished, whether it loaded or failed, move starts a
 * Timer that advances the pager and gridImgPath requests the product list, which getImageG binds
 * to the grid. A failure or an empty result on the banner side goes straight to gridImgPath, so a
 * banner problem does not stop the grid from loading. The progress dialog is hidden by the grid
 * request's callbacks, and tapping a grid cell opens ItemReviewFragment for that product.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.bannerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.gridOfferAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment{
    public static final String TAG = "OFFER";
    public static final String REQUEST_TAG = "OFFERFRAGE";
    private static ViewPager mPager;
    /**
     * Full banner URLs, each imgPATH plus a name from the response. Its length is both the count
     * that num must reach and the modulus used when paging.
     */
    private String[] urlImg;
    /**
     * Banner bitmaps in the order their loads complete, which need not match the order of urlImg.
     */
    private ArrayList<Bitmap> imgArr;
    private ImageLoader imgLOAD;
    private bannerAdapter adp;
    private Timer timer;
    /**
     * num counts banner loads that have ended with a bitmap or an error. When it equals
     * urlImg.length, the pager timer and the grid request start.
     */
    private int num,num1;
    private int gItemSize ;
    private ArrayList<Bitmap> imgArrG;
    private ImageLoader imgLOADG;
    private gridOfferAdapter gAdp;
    private TextView barTitle ;
    private GridView grid ;
    /**
     * Key is the product's position (0 to n-1) in the response array. The value is that product's
     * fields as strings, in the fixed order built in gridImgPath.
     */
    private Map<Integer,List<String>> gridMap ;
    private DBConHelper db ;
    private SweetAlertDialog pDialog ;
    private String imgURL ="http://203.0.113.10/store-API/store/api/api.php?type=api&action=image&token_id=TOKEN_ID";
    private StringRequest strReq ;
    private StringRequest strReqG ;
    private String imgPATH="http://203.0.113.10/store-API/store/admin/img/";
    private String SpecialURL = "https://shop.example/index.php/en/appdata/index/offer";
    private static int currentPage;
    public OffersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_offers, container, false);
        // Reset so that a recreated view counts its banner loads from zero again.
        num=0; num1=0;
        mPager=layout.findViewById(R.id.homeBanner);
        grid=layout.findViewById(R.id.homeGrid);
        // One progress dialog covers both the banner and the grid loading. Only the grid request's
        // callbacks hide it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper() .setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        try{
            pDialog.show();
        }catch (Exception e){e.printStackTrace();}

        // The title view belongs to the hosting activity's layout, not this fragment's, so it is
        // looked up through getActivity().
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_offer));
        functions.setTitleSize(getActivity(),barTitle);
        db = new DBConHelper(getActivity());
        Log.i(TAG,db.getUser().toString());
        // Starts the request chain. click() can be wired before any data arrives because its
        // listener reads gridMap only when a cell is tapped.
        imgPath();
        click();
        return layout;
    }
    void imgPath(){
        strReq= new StringRequest(com.android.volley.Request.Method.POST,
                imgURL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley callbacks can arrive after the fragment is detached, when
                        // getActivity() and getString() are no longer usable, so every callback
                        // returns early in that case.
                        if (!isAdded()) return;
                        try{
                            JSONObject object= new JSONObject(response);
                            String status = object.getString("status");
                            // The status is compared as the string "200", so a numeric value that
                            // reads differently as text falls to the else branch.
                            if(status.equals("200")){
                                JSONArray arr = object.getJSONArray("dataObject");
                                urlImg=new String[arr.length()];
                                for (int i= 0;i<arr.length();i++){
                                    urlImg[i]=imgPATH+arr.getJSONObject(i).getString("name");
                                    Log.i(TAG,urlImg[i]);
                                }
                                imgArr=new ArrayList<>();
                                // Starts the per-banner loads. With an empty list no load runs and
                                // num never changes, which is why the empty case calls gridImgPath
                                // right here.
                                getImage();
                                if (urlImg.length==0){gridImgPath();}//no banner: the grid still loads

                            }else {gridImgPath();}
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed banner response still goes on to the product grid.
                            gridImgPath();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.i(TAG ,error.toString());
                gridImgPath();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
    }
    void getImage(){
        imgLOAD=AppSingleton.getInstance(getActivity()).getImageLoader();
        for (int i=0 ;i<urlImg.length;i++){
            // Volley's ImageLoader may call onResponse once right away with isImmediate true and a
            // null bitmap when the image is not cached, then again with the bitmap. Counting only
            // non-null bitmaps means each success is counted once.
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (!isAdded()) return;
                    if (response.getBitmap()!=null){
                        imgArr.add(response.getBitmap());
                        // The post-increment inside this log call is the only place a successful
                        // load increments num.
                        Log.i(TAG,num++ +" org "+urlImg.length);
                    }
                    // Refreshes the pager as each bitmap arrives, if an adapter has been set.
                    if(adp!= null){adp.notifyDataSetChanged();}
                    // Example: with 3 banners where 2 load and 1 fails, num goes 1, 2, then 3 from
                    // the error path. move and gridImgPath then run once, from whichever callback
                    // completes the count.
                    if (num==urlImg.length){
                        move();
                        gridImgPath() ;}
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    //a failed image counts too, so the grid still loads
                    if (++num==urlImg.length){
                        move();
                        gridImgPath() ;}
                }
            });

            // Each pass of the loop builds a new bannerAdapter over imgArr and sets it on the
            // pager, so the pager ends up holding the adapter from the last pass.
            adp= new bannerAdapter(getActivity(),imgArr);
            mPager.setAdapter(adp); }
    }
    void move(){
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the page change is posted to
                // the pager and runs on the UI thread.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Advances one page and wraps around. With 3 banners, page 2 becomes (2 +
                        // 1) % 3 = 0.
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };
        timer = new Timer();
        // The first step runs after constants.DelayPager milliseconds, then one runs every
        // constants.SpeedPager milliseconds until the timer is cancelled.
        timer.schedule(task, constants.DelayPager, constants.SpeedPager);

    }
    @Override
    public void onPause(){
        // timer is still null if move never ran. The NullPointerException from cancel is caught,
        // so pausing before the banners finish does not crash.
        try {
            timer.cancel();
        }catch (Exception e){e.printStackTrace();}
        super.onPause();
    }
    @Override
    public void onDestroy(){
        try {
            timer.cancel();
        }catch (Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    void gridImgPath() {
        Log.i(TAG,"1");
        // A new map per call, so a repeated call does not mix in products from an earlier
        // response.
        gridMap= new HashMap<>();

        // String.replace swaps every occurrence of "en" in the URL for the stored language name,
        // not just the path segment.
        strReqG = new StringRequest(com.android.volley.Request.Method.POST,
                SpecialURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Log.i(TAG, "2");
                        try {
                            // This is an exact text match. A null product list written any other
                            // way fails in getJSONArray, and the catch below hides the dialog.
                            if (!response.equals("{\"products\":null}")) {

                                JSONObject object = new JSONObject(response);
                                JSONArray lst = object.getJSONArray("products");
                                gItemSize = lst.length();
                                Log.i(TAG, "size arr " + lst.length());
                                // Field order per product: 0 product_id, 1 product_name, 2
                                // product_type, 3 sku, 4 price, 5 final_price, 6 minimal_price, 7
                                // special_price, 8 weight, 9 image, 10 small_image, 11 small_image
                                // again, 12 thumb_image, 13 special_from_date, 14 special_to_date,
                                // 15 short_description, 16 and 17 is_favorite. A missing key
                                // throws JSONException and skips the grid.
                                for (int i = 0; i < gItemSize; i++) {
                                    List<String> pro = new ArrayList<>();
                                    pro.add(lst.getJSONObject(i).getString("product_id"));
                                    pro.add(lst.getJSONObject(i).getString("product_name"));
                                    pro.add(lst.getJSONObject(i).getString("product_type"));
                                    pro.add(lst.getJSONObject(i).getString("sku"));
                                    pro.add(lst.getJSONObject(i).getString("price"));
                                    pro.add(lst.getJSONObject(i).getString("final_price"));
                                    pro.add(lst.getJSONObject(i).getString("minimal_price"));
                                    pro.add(lst.getJSONObject(i).getString("special_price"));
                                    pro.add(lst.getJSONObject(i).getString("weight"));
                                    pro.add(lst.getJSONObject(i).getString("image"));
                                    pro.add(lst.getJSONObject(i).getString("small_image"));
                                    // The add inside this log call stores small_image a second
                                    // time, at index 11. That shifts every later field by one, and
                                    // click() depends on this shift.
                                    Log.i(TAG, String.valueOf(pro.add(lst.getJSONObject(i).getString("small_image"))));
                                    pro.add(lst.getJSONObject(i).getString("thumb_image"));
                                    pro.add(lst.getJSONObject(i).getString("special_from_date"));
                                    pro.add(lst.getJSONObject(i).getString("special_to_date"));
                                    pro.add(lst.getJSONObject(i).getString("short_description"));
                                    // is_favorite is read as an int and stored as decimal text, at
                                    // both 16 and 17.
                                    pro.add(String.valueOf(lst.getJSONObject(i).getInt("is_favorite")));
                                    pro.add(String.valueOf(lst.getJSONObject(i).getInt("is_favorite")));
                                    gridMap.put(i, pro);
                                }

                                imgArrG = new ArrayList<>();
                                Log.i(TAG, "3");
                                // gridMap is complete at this point, so the adapter is built over
                                // the full product list.
                                getImageG();


                            } else {
                                // The server's null-products reply ends loading with an empty
                                // grid.
                                pDialog.hide();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.hide();
                // The toast needs an attached activity, which the isAdded check above guarantees.
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG, REQUEST_TAG);
    }
    void getImageG(){
        imgLOADG=AppSingleton.getInstance(getActivity()).getImageLoader();
        // The grid reads its cells straight from gridMap, so a cell position equals the product's
        // key in the map.
        gAdp= new gridOfferAdapter(getActivity(),gridMap);
        grid.setAdapter(gAdp);
        grid.setNumColumns(2);
        // This is the normal end of loading.
        pDialog.hide();
        // The grid sits inside a scrolling parent. Asking the parent not to intercept lets the
        // grid keep the scroll gesture.
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the grid's own handling, so taps and
                // scrolling still work.
                return false;
            }
        });
    }
    void click(){
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle= new Bundle();
                // Index 0 is product_id, parsed as an int. Index 14 is special_to_date after the
                // extra small_image entry, and it is sent as "CountTime".
                bundle.putInt("itemId", Integer.parseInt(gridMap.get(i).get(0)));
                bundle.putString("CountTime", gridMap.get(i).get(14));
                ItemReviewFragment fragment = new ItemReviewFragment();
                fragment.setArguments(bundle);
                FragmentManager frg = getActivity().getSupportFragmentManager();
                FragmentTransaction frt = frg.beginTransaction();
                // The replaced fragment goes on the back stack, so Back returns to the offers
                // screen.
                frt.replace(R.id.fragment_cont , fragment);
                frt.addToBackStack("ItemReview4");
                frt.commit();            }
        });
    }
}
