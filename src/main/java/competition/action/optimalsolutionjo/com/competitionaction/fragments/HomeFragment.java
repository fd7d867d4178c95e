/*
 * Builds the home screen: a banner pager that advances on a timer, a two-column category grid with
 * a header attached, and a horizontal row of special offers. onCreateView fires three independent
 * Volley POST requests through the shared AppSingleton queue, each with its own progress dialog:
 * pDialog for banners, pDialog1 for categories, pDialog2 for offers. The success, parse-failure
 * and network-error paths of each request hide that dialog. Each response handler parses JSON into
 * index-keyed maps held in fields, then a follow-up method turns those maps into item lists and
 * installs a fresh adapter. The banner Timer started by move runs on its own thread, and onPause
 * and onDestroy cancel it.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.bannerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.horizOfferAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.recCatAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.gridCatItem;
import competition.action.optimalsolutionjo.com.competitionaction.item.horizItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.tools.GridViewWithHeaderAndFooter;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public static final String TAG = "HOME";
    public static final String REQUEST_TAG = "HOMEFRAGE";
    /**
     * Public and static, so other classes can read it; it takes the title's text size before
     * functions.setTitleSize runs on the title.
     */
    public static float barSize;
    private bannerAdapter adp;
    /**
     * Static, so it is shared by every instance; each onCreateView reassigns it to the pager in
     * the newly inflated view.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private List<horizItem> hoirzData;
    private horizOfferAdapter horizAdp;
    private RecyclerView recHoriz;


    /**
     * Offer rows keyed 0..n-1 in response order; each list holds product fields at the positions
     * marked in hoirzImgPath.
     */
    private Map<Integer, List<String>> hoirzMap;
    private String imgURL = "http://203.0.113.10/shop-api/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";
    private ArrayList<Bitmap> imgArr;
    private ImageLoader imgLOAD;
    /**
     * Full banner image URLs; its length is the count getImage waits for and the modulus move uses
     * to wrap pages.
     */
    private String urlImg[];
    private String imgPATH = "http://203.0.113.10/shop-api/admin/img/";
    /**
     * Counts banner bitmaps actually received; reset in onCreateView and compared with
     * urlImg.length in getImage.
     */
    private int num;
    private GridViewWithHeaderAndFooter grid;
    private StringRequest strReq;

    /**
     * Key i maps to [id, name, image URL] for top-level category i.
     */
    private Map<Integer, List<String>> gridMap;
    /**
     * Key i maps to the subcategory map of category i, whose entries are also [id, name, image
     * URL], or to {0: ["null"]} when the category has no subcategories.
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    private ArrayList<Bitmap> imgArrG;
    private ImageLoader imgLOADG;
    private StringRequest strReqG;
    private int count;

    private SweetAlertDialog pDialog, pDialog1, pDialog2, pDialog3;
    private TextView barTitle;
    private String categoriesURL = "https://shop-app.example/index.php/en/appdata/index/newcategories";
    private recCatAdapter recAdp;
    private RecyclerView recView;



    private ImageLoader imgLOADH;
    private StringRequest strReqH;
    private String SpecialURL = "https://shop-app.example/index.php/en/appdata/index/offer";
    /**
     * Number of offers in the last parsed response; the loop bound in getImageHoirz.
     */
    private int hItemSize;

    private TextView spOffer;
    private int num2;
    private final Handler handler = new Handler();
    private String nm;
    private ArrayList<Bitmap> imgArrH;

    private DBConHelper db;
    private List<gridCatItem> catData;
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        // Fields survive when the view is re-created for the same fragment instance, so the
        // counters are reset here and num starts again from zero for the new banner load.
        num2 = 0;
        num = 0;
        count = 0;


        // set title
        barTitle = getActivity().findViewById(R.id.barTitle);
        // Read before functions.setTitleSize changes the title, so barSize keeps the size the
        // title had when this screen opened.
        barSize = barTitle.getTextSize();
        barTitle.setText(getString(R.string.bar_title_home));
        functions.setTitleSize(getActivity(), barTitle);

        // clear image memory cache
        Glide.get(getActivity()).clearMemory();


        // banner pager and category recycler
        mPager = mView.findViewById(R.id.homePagerBanner);

        recView = mView.findViewById(R.id.recHome);
        recView.setHasFixedSize(true);


        // grid load
        recView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // catData, gridDataMap and gridMap hold no data yet (they are null on first creation);
        // getImageG installs a new adapter once the category response arrives.
        recAdp = new recCatAdapter(getActivity(), catData, gridDataMap, gridMap);
        recView.setAdapter(recAdp);





        // RecycleHorizontal
        recHoriz = mView.findViewById(R.id.horzList);
        recHoriz.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // attach header

        RecyclerViewHeader header = mView.findViewById(R.id.homeHeader);
        // The homeHeader view becomes the header of the category RecyclerView.
        header.attachTo(recView);


        // loading dialog
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // Showing a dialog can throw when the activity window is no longer valid; the catch keeps
        // the fragment loading.
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        spOffer = mView.findViewById(R.id.tvSpOffer);
        //save userId to global
        db = new DBConHelper(getActivity());


        Log.i(TAG, db.getUser().toString());

        try {


            // Throws when the stored user has no customer_id; the catch lets the rest of the
            // screen load without saving an id.
            functions.saveUserId(getActivity(), db.getUser().get("customer_id").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The three loaders run in parallel and do not wait on each other; db must already exist
        // because gridImgPath and hoirzImgPath read the language from it.
        imgPath();



        gridImgPath();
        hoirzImgPath();



        return mView;
    }

    void imgPath() {

        // Expects an object with "status" and a "dataObject" array of entries carrying "name"; any
        // status other than "200" just hides the dialog.
        strReq = new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("200")) {


                        JSONArray arr = jsonObject.getJSONArray("dataObject");

                        urlImg = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {


                            // For example, name "banner1.jpg" becomes imgPATH followed by
                            // "banner1.jpg".
                            urlImg[i] = imgPATH + arr.getJSONObject(i).getString("name");

                            Log.i(TAG, urlImg[i]);
                        }


                        // A fresh list is created before getImage so the banner fills from empty
                        // as bitmaps arrive.
                        imgArr = new ArrayList<Bitmap>();

                        getImage();
                    } else {
                        pDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString throws when the fragment is no longer attached, so a late error reply
                // is dropped.
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });

        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_BANNER_IMG");

    }


    void getImage() {
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();

        // One ImageLoader request per URL; the replies arrive later, in any order.
        for (int i = 0; i < urlImg.length; i++) {

            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A reply after the user left would start a timer that no onPause cancels.
                    if (!isAdded()) return;

                    // Volley calls back once immediately with a null bitmap when the image is not
                    // cached, then again with the bitmap; the null check skips the first call.
                    if (response.getBitmap() != null) {
                        imgArr.add(response.getBitmap());
                        // num++ inside the message logs the old count, then increments it.
                        Log.i(TAG, num++ + " org " + urlImg.length);

                    }

                    if (adp != null)
                        adp.notifyDataSetChanged();

                    // move starts only when every URL has delivered a bitmap; if any image fails,
                    // num stays below the length and the banner is not auto-advanced.
                    if (num == urlImg.length) {
                        move();
                    }


                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // load banner
            adp = new bannerAdapter(getActivity(), imgArr);
            mPager.setAdapter(adp);


        }
        // after the loop, so that an empty image list hides it too
        pDialog.hide();


    }


    void move() {

        // advance the banner every 3 seconds
        TimerTask swipeTimer = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to the
                // pager to run on the UI thread.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // With 3 banners on page 2, (2 + 1) % 3 = 0 wraps back to the first page.
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };


        timer = new Timer();
        // First run after constants.DelayPager ms, then every constants.SpeedPager ms.
        timer.schedule(swipeTimer, constants.DelayPager, constants.SpeedPager);


    }

    @Override
    public void onPause() {
        try {
            // timer stays null until move has run, and the catch absorbs the NullPointerException
            // then; cancelling an already-cancelled Timer has no further effect, so onDestroy
            // after onPause is harmless.
            timer.cancel();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }

    void gridImgPath() {


        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.replace swaps every "en" in the URL; in this URL only the "/en/" path segment
        // matches, so lang_name "ar" yields ".../index.php/ar/appdata/...".
        strReqG = new StringRequest(Request.Method.POST, categoriesURL.replace("en", db.getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Both maps are rebuilt on each response, so categories from an earlier
                        // load do not remain.
                        gridMap = new HashMap<>();
                        gridDataMap = new HashMap<>();


                        List<String> lst1;
                        Map<Integer, List<String>> subMap;
                        try {
                            Log.i(TAG, "response=" + response);
                            // The body is a top-level JSON array of categories.
                            JSONArray js = new JSONArray(response);
                            for (int i = 0; i < js.length(); i++) {


                                lst1 = new ArrayList<>();
                                lst1.add(js.getJSONObject(i).getString("id"));
                                lst1.add(js.getJSONObject(i).getString("Name"));
                                // An image value of the literal string "false" is replaced with a
                                // fixed fallback picture URL.
                                lst1.add(!js.getJSONObject(i).getString("image").equals("false") ? js.getJSONObject(i).getString("image") : "http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                                gridMap.put(i, lst1);

                                // sub arr
                                subMap = new HashMap<>();
                                // isNull is true when "sub" is missing or JSON null; such a
                                // category gets the single "null" marker row that gridClick
                                // checks.
                                if (js.getJSONObject(i).isNull("sub")) {
                                    List<String> sub = new ArrayList<>();
                                    sub.add("null");
                                    subMap.put(0, sub);

                                } else {
                                    for (int j = 0; j < js.getJSONObject(i).getJSONArray("sub").length(); j++) {

                                        lst1 = new ArrayList<>();
                                        lst1.add(js.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("id"));
                                        lst1.add(js.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("name"));
                                        // Same fallback rule as the top-level image, with the
                                        // condition written the other way round.
                                        lst1.add(js.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image").equals("false") ? "http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg" : js.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image"));
                                        Log.i(TAG, "lst1=" + lst1.toString());

                                        subMap.put(j, lst1);

                                    }
                                }

                                gridDataMap.put(i, subMap);


                            }

                            Log.i(TAG, "gridDataMap=" + gridDataMap.toString());

                            imgArrG = new ArrayList<Bitmap>();

                            getImageG();

                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog1.hide();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        pDialog1.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();

                        Log.i(TAG, "error=" + error.toString());
                        Log.i(TAG, "error=" + error.getMessage());
                        Log.i(TAG, "error=" + error.getCause());
                        Log.i(TAG, "error=" + error.getLocalizedMessage());

                    }
                });


        // Volley neither stores nor serves a cached copy, so each load reflects the server's
        // current categories.
        strReqG.setShouldCache(false);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG, "REQ_GRID_IMAGE");


    }

    void getImageG() {
        catData = new ArrayList<>();


        // Reads keys 0..size-1, which relies on gridImgPath having stored categories under
        // contiguous indices.
        for (int i = 0; i < gridMap.size(); i++) {

            Log.i(TAG, "rec data " + i);
            // Each grid cell gets the category name (empty when null) and its image URL.
            if (gridMap.get(i).get(1) != null) {

                catData.add(new gridCatItem(gridMap.get(i).get(1), gridMap.get(i).get(2).toString()));
            } else {
                catData.add(new gridCatItem("", gridMap.get(i).get(2).toString()));

            }

        }
        Log.i(TAG, "---------------");
        for (int l = 0; l < catData.size(); l++) {
            Log.i(TAG, catData.get(l).getName());
            Log.i(TAG, catData.get(l).getUrl());
            Log.i(TAG, "---------------");
        }

        // Replaces the empty adapter set in onCreateView; the maps are passed along so the adapter
        // can reach subcategories.
        recAdp = new recCatAdapter(getActivity(), catData, gridDataMap, gridMap);
        recView.setAdapter(recAdp);
        pDialog1.hide();
    }

    void gridClick() {

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position selects the top-level category; the "null" marker means it has no
                // subcategories, so the click only logs.
                if (gridDataMap.get(position).get(0).get(0).equals("null")) {
                    Log.i(TAG, "null");

                } else {

                    Bundle bundle = new Bundle();
                    // The whole subcategory map is passed; the cast relies on the HashMap created
                    // in gridImgPath being Serializable.
                    bundle.putSerializable("dataMap", (Serializable) gridDataMap);
                    bundle.putInt("pos", position);
                    // Integer.parseInt throws NumberFormatException if the category id is not
                    // numeric.
                    bundle.putInt("id", Integer.parseInt(gridMap.get(position).get(0)));
                    Fragment frag = new TabsFragment();
                    frag.setArguments(bundle);
                    FragmentManager manger = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manger.beginTransaction();

                    ft.replace(R.id.fragment_cont, frag);

                    // Adding to the back stack lets Back return to this home screen.
                    ft.addToBackStack("Tabs5");

                    ft.commit();
                }


            }
        });


    }

    void hoirzImgPath() {
        Log.i(TAG, "1");
        hoirzMap = new HashMap<>();

        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        strReqH = new StringRequest(Request.Method.POST, SpecialURL.replace("en", db.getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, "2");
                        JSONArray jArr;
                        List<String> lst1;

                        try {

                            // Only this exact text counts as "no offers"; any other form of a null
                            // list reaches the parse branch, where getJSONArray throws
                            // JSONException and the catch hides the dialog.
                            if (response.equals("{\"products\":null}")) {
                                pDialog2.hide();
                                spOffer.setVisibility(View.INVISIBLE);

                            } else {

                                jArr = new JSONObject(response).getJSONArray("products");

                                hItemSize = jArr.length();

                                Log.i(TAG, "size arr " + jArr.length());
                                for (int i = 0; i < hItemSize; i++) {

                                    lst1 = new ArrayList<>();
                                    lst1.add(jArr.getJSONObject(i).getString("product_id"));
                                    lst1.add(jArr.getJSONObject(i).getString("product_name"));
                                    lst1.add(jArr.getJSONObject(i).getString("product_type")); //2
                                    lst1.add(jArr.getJSONObject(i).getString("sku")); //3
                                    lst1.add(jArr.getJSONObject(i).getString("price")); // 4
                                    lst1.add(jArr.getJSONObject(i).getString("final_price")); //5
                                    lst1.add(jArr.getJSONObject(i).getString("minimal_price")); //6
                                    lst1.add(jArr.getJSONObject(i).getString("special_price")); //7
                                    lst1.add(jArr.getJSONObject(i).getString("weight")); //8
                                    lst1.add(jArr.getJSONObject(i).getString("image")); //9
                                    lst1.add(jArr.getJSONObject(i).getString("small_image")); //10
                                    // Appends small_image a second time at index 11 and logs the
                                    // boolean add returns; the later indices 12 to 17 count this
                                    // copy.
                                    Log.i(TAG, String.valueOf(lst1.add(jArr.getJSONObject(i).getString("small_image")))); //11
                                    lst1.add(jArr.getJSONObject(i).getString("thumb_image")); //12
                                    lst1.add(jArr.getJSONObject(i).getString("special_from_date")); //13
                                    lst1.add(jArr.getJSONObject(i).getString("special_to_date")); //14
                                    lst1.add(jArr.getJSONObject(i).getString("short_description")); //15
                                    lst1.add(String.valueOf(jArr.getJSONObject(i).getInt("is_favorite"))); //16
                                    // is_favorite is stored twice, at indices 16 and 17.
                                    lst1.add(String.valueOf(jArr.getJSONObject(i).getInt("is_favorite"))); //17
                                    hoirzMap.put(i, lst1);

                                }
                            }

                            imgArrH = new ArrayList<Bitmap>();
                            Log.i(TAG, "3");

                            // Runs on both branches, so the dialog is hidden by getImageHoirz when
                            // the list is filled.
                            getImageHoirz();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog2.hide();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        pDialog2.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });


        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqH, "REQ_HORIZ_IMAGE");


    }

    void getImageHoirz() {
        imgLOADH = AppSingleton.getInstance(getActivity()).getImageLoader();

        hoirzData = new ArrayList<>();


        for (int i = 0; i < hItemSize; i++) {

            // arrange the name
            nm = hoirzMap.get(i).get(1).length() > 15 ? hoirzMap.get(i).get(1).substring(0, 15) : hoirzMap.get(i).get(1);
            // add the item
            hoirzData.add(new horizItem(nm, hoirzMap.get(i).get(15), hoirzMap.get(i).get(4), hoirzMap.get(i).get(7), hoirzMap.get(i).get(10).toString(), hoirzMap.get(i).get(0), hoirzMap.get(i).get(14)));

        }

        // A new adapter replaces any earlier one, so each load shows only the latest offers.
        horizAdp = new horizOfferAdapter(getActivity(), hoirzData);
        recHoriz.setAdapter(horizAdp);

        pDialog2.hide();


    }
}
