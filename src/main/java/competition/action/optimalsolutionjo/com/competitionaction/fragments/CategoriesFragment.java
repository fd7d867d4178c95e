/*
 * Shows the store's categories in a list under an auto-scrolling image banner. onCreateView shows
 * a progress dialog and calls imgPath, which fetches the banner image names; getImage loads each
 * one through the shared ImageLoader. Once every image has answered, whether it loaded or failed,
 * move starts a timer that pages the banner and getListItem fetches the categories. If the banner
 * request fails, returns a non-200 status or bad JSON, or lists no images, getListItem runs at
 * once instead. The parsed gridMap and gridDataMap then drive the list, and isSub tracks whether
 * the list shows top-level rows or one category's subcategories when a row is tapped.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.bannerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.catListAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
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


public class CategoriesFragment extends Fragment {

    private ImageLoader imgLOAD;

    public static final String TAG="CATG";
    /**
     * Prefix joined to each "name" from the banner response to build a full image URL in urlImg.
     */
    private String imgPATH="http://203.0.113.10/store-api/admin/img/";

    /**
     * Banner endpoint; a usable reply is a JSON object with "status" "200" and a "dataObject"
     * array of objects holding "name".
     */
    private String imgURL="http://203.0.113.10/store-api/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";

    /**
     * The "en" path segment is swapped for the stored language name in getListItem before the
     * request is sent.
     */
    private String categoriesURL="https://shop.example/index.php/en/appdata/index/newcategories";

    /**
     * Bitmaps in the order their loads finish; the same list object is handed to bannerAdapter, so
     * later additions show after notifyDataSetChanged.
     */
    private ArrayList<Bitmap> imgArr;
    private ArrayList<Bitmap> imgArrG;

    private Bitmap[] imgArrH;
    private String[] urlImgH;

    private int num1;
    private StringRequest strReq,strReqG;
    private String[] urlImg;
    private static int currentPage;

    /**
     * Counts image load results against urlImg.length to detect when every banner image has
     * answered.
     */
    private int num;
    private Timer timer;
    private bannerAdapter adp;
    private static ViewPager mPager;
    public static final String REQUEST_TAG="CATEFFRAGE";

    private ListView catList;
    private catListAdapter lAdp,lAdp1;
    private SweetAlertDialog pDialog;
    private TextView barTitle;

    /**
     * Row index to a map of sub index to [id, name, image]; a row with no subcategories holds a
     * single entry ["null"] at index 0.
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    /**
     * Row index to [id, name, image] for each top-level category, in response order.
     */
    private Map<Integer, List<String>> gridMap;

    /**
     * False while top-level rows are listed; set true when a row with subcategories is tapped, and
     * the shown code does not set it back.
     */
    private Boolean isSub;

    /**
     * Top-level row whose subcategories are on screen, later passed to TabsFragment as "pos".
     */
    private int pos;
    private int gItemSize;

    private DBConHelper db;

    private static   ViewPager vPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment


        View view=inflater.inflate(R.layout.fragment_categories, container, false);

        // Counters restart each time the view is built, so the image count starts from zero.
        num1=0;
        num=0;//for image

        mPager=view.findViewById(R.id.catBanner);

        catList=view.findViewById(R.id.catList);

        //bar title
        barTitle=getActivity().findViewById(R.id.barTitle);

        barTitle.setText(getString(R.string.bar_title_categories));
        //title size
        functions.setTitleSize(getActivity(),barTitle );

        isSub=false;


        // The dialog stays up until the category request succeeds or fails; a failure to show it
        // is only logged, so the view is still returned.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try{
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }


        // Only starts the request chain; listClick just attaches a listener, and the list data
        // arrives later from getListItem.
        imgPath();

        //list click
        listClick();

        return view;
    }
    void imgPath(){
        strReq=new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has been detached, when getActivity
                // would be null, so it is dropped.
                if (!isAdded()) return;
                try{
                    JSONObject obj=new JSONObject(response);
                    // The status is compared as the string "200"; any other value skips the banner
                    // and loads the list directly.
                    if(obj.getString("status").equals("200")){
                        JSONArray AdsArr=obj.getJSONArray("dataObject");
                        urlImg=new String[AdsArr.length()];
                        for(int i=0;i<AdsArr.length();i++){
                            urlImg[i]=imgPATH+AdsArr.getJSONObject(i).getString("name");
                            Log.i(TAG,urlImg[i]);
                        }
                        // Created before getImage so the image listeners have a list to append to.
                        imgArr=new ArrayList<Bitmap>();
                        getImage();
                        // With zero names the loop in getImage never runs, so no image listener
                        // would ever call getListItem; this call covers that case.
                        if(urlImg.length==0){//no banner: the list still loads
                            getListItem();
                        }

                    }else{
                        getListItem();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    getListItem();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                getListItem();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq,REQUEST_TAG);
    }

    void getImage(){
        imgLOAD=AppSingleton.getInstance(getActivity()).getImageLoader();
        for(int i=0;i<urlImg.length;i++){
            // Volley's ImageLoader can call onResponse right away with a null bitmap when the
            // image is not cached, and again later with the loaded bitmap.
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (!isAdded()) return;
                    // Only a real bitmap is stored and counted, so the immediate null callback
                    // does not advance num.
                    if(response.getBitmap()!=null){
                        imgArr.add(response.getBitmap());
                        // The num++ inside this log call is the success counter; removing the log
                        // line would stop the banner and list from ever loading.
                        Log.i(TAG,num++ +" org "+urlImg.length);
                    }
                    if(adp!=null){
                        adp.notifyDataSetChanged();
                    }

                    // With 3 URLs, the third result (success or error) makes num equal 3, so the
                    // banner starts and the list is requested once.
                    if(num==urlImg.length){
                        move();
                        getListItem();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    //a failed image counts too, so the list still loads
                    if(++num==urlImg.length){
                        move();
                        getListItem();
                    }
                }
            });
            // A fresh adapter is set on each pass of the loop, each wrapping the same imgArr, so
            // the pager ends up on the last one.
            adp=new bannerAdapter(getActivity(),imgArr);
            mPager.setAdapter(adp);
        }

    }

//scroll images
    void move(){
        TimerTask timeTask=new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // pager's UI thread.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page: with 3 URLs, page 2 moves to (2+1)%3 = 0.
                        mPager.setCurrentItem((mPager.getCurrentItem()+1)%urlImg.length);
                    }
                });
            }
        };

        // First move after constants.DelayPager ms, then repeats every constants.SpeedPager ms.
        timer=new Timer();
        timer.schedule(timeTask,
                constants.DelayPager, constants.SpeedPager);
    }

    @Override
    public void onPause() {
        // timer is still null if move has not run yet; the catch lets onPause continue in that
        // case.
        try{
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try{
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    void getListItem(){
        // The "en" segment of the categories URL is replaced by the stored language name before
        // the request is sent.
        strReqG=new StringRequest(Request.Method.POST, categoriesURL.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                // Both maps are rebuilt on each reply, so older data is discarded.
                gridMap=new HashMap<Integer, List<String>>();
                gridDataMap=new HashMap<Integer,Map<Integer, List<String>>>();

                try{
                    Log.i(TAG,response);
                    JSONArray gridArr=new JSONArray(response);
                    gItemSize=gridArr.length();
                    for(int i=0;i<gridArr.length();i++){
                        List<String> item=new ArrayList<String>();
                        item.add(gridArr.getJSONObject(i).getString("id"));
                        item.add(gridArr.getJSONObject(i).getString("Name"));
                        Log.i(TAG,"name "+gridArr.getJSONObject(i).getString("Name"));
                        // An image value of "false" means the category has no picture, and a fixed
                        // fallback image URL is stored instead.
                        item.add((!gridArr.getJSONObject(i).getString("image").equals("false"))?
                                gridArr.getJSONObject(i).getString("image")
                                :"http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                        gridMap.put(i,item);

                        Map<Integer,List<String>> subMap=new HashMap<Integer,List<String>>();

                        // No "sub" array, so the ["null"] marker is stored; listClick checks this
                        // marker to open products directly.
                        if(gridArr.getJSONObject(i).isNull("sub")){
                            List<String> sub=new ArrayList<String>();
                            sub.add("null");
                            subMap.put(0,sub);
                        }else{
                            // Each subcategory becomes [id, name, image] under its index within
                            // its parent row.
                            for(int j=0;j<gridArr.getJSONObject(i).getJSONArray("sub").length();j++){
                                List<String> sub=new ArrayList<String>();
                                sub.add(gridArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("id"));
                                sub.add(gridArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("name"));
                                sub.add((gridArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image").equals("fales")?
                                        "http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg"
                                        :gridArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image"))
                                );
                                subMap.put(j,sub);
                            }
                        }
                        gridDataMap.put(i,subMap);


                    }

                    Log.i(TAG,"herrre  " );
                    lAdp=new catListAdapter(getActivity(),gridMap);
                    catList.setAdapter(lAdp);
                    // The progress dialog is hidden once the top-level adapter is set, or on a
                    // parse or network error below.
                    pDialog.hide();
                    Log.i(TAG,"Herrr1");

                }catch(JSONException e){
                    e.printStackTrace();
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG,REQUEST_TAG);
    }

    void setList(){
        lAdp=new catListAdapter(getActivity(),gridMap);
        catList.setAdapter(lAdp);
        pDialog.hide();



    }


    void listClick(){
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isSub){//0 main
                    // A "null" marker means no subcategories, so the tapped category opens
                    // straight into TabsFragment.
                    if(gridDataMap.get(position).get(0).get(0).equals("null")) {//move to items without sub null
                        // Wraps the single category in the same nested shape as gridDataMap under
                        // index 0, so pos 0 and uniPos 0 point to it.
                        Map<Integer, Map<Integer, List<String>>> dataMap=new HashMap<Integer, Map<Integer, List<String>>>();
                        List<String> dataArr=new ArrayList<String>();
                        Map<Integer, List<String>> data=new HashMap<Integer, List<String>>();
                        dataArr.add(gridMap.get(position).get(0));
                        dataArr.add(gridMap.get(position).get(1));
                        dataArr.add(gridMap.get(position).get(2));
                        data.put(0,dataArr);
                        dataMap.put(0, data);


                        Bundle catArgs=new Bundle();
                        catArgs.putSerializable("dataMap", (Serializable) dataMap);
                        catArgs.putInt("pos",0);
                        catArgs.putInt("uniPos",0);
                        catArgs.putString("tabName",gridMap.get(position).get(1));

                        TabsFragment products=new TabsFragment();
                        products.setArguments(catArgs);
                        FragmentTransaction transFr=getActivity().getSupportFragmentManager().beginTransaction();
                        transFr.replace(R.id.fragment_cont,products);
                        // Added to the back stack so Back returns to this fragment.
                        transFr.addToBackStack("Tabs3");
                        transFr.commit();


                    }else{//load sub
                        // Keeps the parent row and switches the same ListView to that row's
                        // subcategory map.
                        pos=position;
                        isSub=true;
                        lAdp1=new catListAdapter(getActivity(),gridDataMap.get(position));
                        catList.setAdapter(lAdp1);
                    }
                }else{//sub

                    // At the subcategory level, TabsFragment gets the full gridDataMap plus the
                    // parent row (pos) and the tapped sub index (uniPos), titled with the parent's
                    // name.
                    Bundle catArgs=new Bundle();
                    catArgs.putSerializable("dataMap", (Serializable) gridDataMap);
                    catArgs.putInt("pos",pos);
                    catArgs.putInt("uniPos",position);
                    catArgs.putString("tabName",gridMap.get(pos).get(1));

                    TabsFragment products=new TabsFragment();
                    products.setArguments(catArgs);
                    FragmentTransaction transFr=getActivity().getSupportFragmentManager().beginTransaction();
                    transFr.replace(R.id.fragment_cont,products);
                    transFr.addToBackStack("Tabs4");
                    transFr.commit();
                }
            }
        });
    }
}
