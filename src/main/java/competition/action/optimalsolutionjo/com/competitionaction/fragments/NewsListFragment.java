/*
 * Shows a news list under a header whose ViewPager cycles through slider images, and can open one
 * chosen news item on arrival. onCreateView starts the slider request, attaches the header to the
 * list, reads the target id through setNs and then requests the news. The news response fills a
 * SparseArray keyed by position, notes the index whose id matches nsId, binds the adapter and lets
 * nsShow click that row. The slider response stores the image URLs, getImage loads each bitmap
 * into imgArr behind the pager adapter, and once the count of loaded bitmaps equals the URL count,
 * move starts a Timer that advances the page; onPause and onDestroy cancel it.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.bannerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.newsAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.newsItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewsListFragment extends Fragment {
    private static final String TAG = "NewsListFragment";
    private RecyclerView newsRec;
    private newsAdapter newsAdp;
    private SweetAlertDialog pDialog;
    /**
     * Keys run 0 to n-1 in response order, so a key equals the adapter position stored in nsNum.
     */
    private SparseArray<newsItem> newsData;
    private ImageLoader imgLOAD;
    private ViewPager newsPagerBanner;
    private ArrayList<Bitmap> imgArr;
    // انشاء متغير للتحكم بأمور البانر
    private bannerAdapter adp;
    /**
     * Count of bitmaps loaded so far, compared with urlImg.length to decide when to start the
     * auto-advance.
     */
    private int num;
    /**
     * Slider image URLs from the getNewsSlider response; its length is also the page count used by
     * move.
     */
    private String[] urlImg;
    private RecyclerViewHeader  newsHeader;
    /**
     * Id of the news item to open, set by setNs; empty when none was requested.
     */
    private String nsId;
    /**
     * Adapter position of that item, or -1 when it was not requested or not found.
     */
    private int     nsNum;
    /**
     * Null until move runs, so the cancel calls in onPause and onDestroy can throw and be caught.
     */
    private Timer timer;

    public NewsListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);

        try{
            // getImage, run from this request's callback, later hides pDialog, which getNews below
            // creates.
            getSliderImage();
            num=0;
            // init news Rec
            newsRec=v.findViewById(R.id.newsRec);
            newsRec.setHasFixedSize(true);
            newsRec.setLayoutManager(new LinearLayoutManager(getActivity()));
            // init newsheader
            newsHeader=v.findViewById(R.id.newsHeader);
            newsHeader.attachTo(newsRec);
            // Init news banner
            newsPagerBanner=v.findViewById(R.id.newsPagerBanner);
            // setNs must run before the news callback, which calls nsId.equals on every entry;
            // setNs always leaves nsId non-null.
            setNs();
            getNews();
        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

    void getNews(){
        // init dialog
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNetworking.post("http://203.0.113.10/action-mobile-API/action/api/api.php?type=api&action=getNews&token_id=YOUR_TOKEN_ID")
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops if the fragment was detached while the request ran, since the toast and
                // getString below need an attached fragment.
                if (!isAdded()) return;
                newsData=new SparseArray<>();
                try {
                    String code=response.getString("status");
                    // The status arrives as a string and is compared with "200"; any other value
                    // shows the server's msg text instead of the list.
                    if(code.equals("200")){
                        int length=response.getJSONArray("dataObject").length();
                        JSONArray arrAll=response.getJSONArray("dataObject");
                        for (int i=0; i<length; i++){
                            // If several entries share the id, the last match wins; no match
                            // leaves nsNum at -1, so nsShow clicks nothing.
                            if(nsId.equals(arrAll.getJSONObject(i).getString("id")))nsNum=i;
                            // The key is the current size, so entries get 0, 1, 2 in response
                            // order, matching the index i recorded in nsNum.
                            newsData.put(newsData.size(),new newsItem(
                           arrAll.getJSONObject(i).getString("id"),
                           arrAll.getJSONObject(i).getString("title"),
                           arrAll.getJSONObject(i).getString("image"),
                           arrAll.getJSONObject(i).getString("cont")));
                        }
                        pDialog.hide();
                        setData();
                    }else {
                        pDialog.hide();
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    pDialog.hide();
                }
            }
            @Override
            public void onError(ANError anError) {
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    void setData(){
        try {
            newsAdp = new newsAdapter(getActivity(), newsData);
            newsRec.setAdapter(newsAdp);
            // nsShow runs right after the adapter is set, possibly before the list has laid out
            // its rows.
            nsShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void getSliderImage(){
        try {
            // A failed slider request is ignored, so getImage never runs and the banner gets no
            // adapter.
            AndroidNetworking.post("http://203.0.113.10/action-mobile-API/action/api/api.php?type=api&action=getNewsSlider&token_id=YOUR_TOKEN_ID")
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                       JSONArray urlSlider=response.getJSONArray("dataObject");
                        urlImg=new String[urlSlider.length()];
                        for(int i=0;i<urlSlider.length();i++)urlImg[i]=urlSlider.getString(i);
                        getImage();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(ANError anError) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    void getImage() {
        // تهيئة اللاوود والمصفوفة
        imgArr = new ArrayList<>();
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();
        // بدء التحميل
        for (int i = 0; i < urlImg.length; i++) {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call back first with isImmediate true and a null
                    // bitmap while the image is still loading, so only non-null bitmaps are stored
                    // and counted.
                    if (response.getBitmap() != null) {
                        imgArr.add(response.getBitmap());
                        // num is incremented only inside this log call; removing the line would
                        // keep num from reaching urlImg.length, and the banner would never start
                        // moving.
                        Log.i(TAG, (num++) + " org " + urlImg.length);
                    }
                    if (adp != null) adp.notifyDataSetChanged();
                    // Images that fail are never counted, so move starts only when every URL has
                    // produced a bitmap; with three URLs it starts on the third bitmap.
                    if (num == urlImg.length) {
                        // تشغيل الانتقال التلقائي
                        move();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // set adapter
            adp = new bannerAdapter(getActivity(), imgArr);
            // Each pass sets an adapter over the same imgArr, which the callbacks fill later and
            // refresh with notifyDataSetChanged.
            newsPagerBanner.setAdapter(adp);
            // Hides the dialog created in getNews once the loads are queued, whether or not the
            // news has arrived yet.
            pDialog.hide();
        }
    }
    void move() {
        // advance the banner to the next page every 3 seconds
        TimerTask moveTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the page change is posted
                // to the pager to run on the UI thread.
                newsPagerBanner.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps past the last page: with three URLs, page 2 goes to (2+1)%3 = 0.
                        newsPagerBanner.setCurrentItem((newsPagerBanner.getCurrentItem()+1)%urlImg.length);
                    }
                });
            }
        };
        timer = new Timer();
        // The first change comes after constants.DelayPager ms, then one follows every
        // constants.SpeedPager ms.
        timer .schedule(moveTask, constants.DelayPager, constants.SpeedPager);
    }
    @Override
    public void onPause() {
        try{
         // A cancelled Timer cannot be rescheduled, so the banner only moves again if move creates
         // a new one.
         timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try{
            // Calling cancel on a Timer that onPause already cancelled has no further effect.
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    void setNs(){
        // Set id and position of the requested news item
        try {
            // Only a MessageType of "6" selects a news item; missing arguments throw into the
            // catch, which falls back to no selection, as the else branch does.
            if(getArguments().getString("MessageType").equals("6")){
                nsId=getArguments().getString("id");
                nsNum=-1;
            }else {
                nsId="";
                nsNum=-1;
            }
        }catch (Exception e){
            e.printStackTrace();
            nsId="";
            nsNum=-1;
        }
    }
    void nsShow(){
        // Show news details as requested
        try {
            Log.i(TAG,"cmpNum="+ nsNum);
            Log.i(TAG,"CmpId="+ nsId);
            // findViewHolderForAdapterPosition returns null when that row is not laid out yet,
            // which throws here and is only logged; the block below tries again after scrolling.
            if(nsNum!=-1)newsRec.findViewHolderForAdapterPosition(nsNum).itemView.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
           // When functions.isComp reports true, the row is scrolled into view and clicked 500 ms
           // later, giving the list time to lay it out; saveComp(false) runs inside the delayed
           // task, just before the click.
           if(functions.isComp(getActivity())&& nsNum!=-1){
               newsRec.scrollToPosition(nsNum);
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       functions.saveComp(getActivity(),false);
                       newsRec.findViewHolderForAdapterPosition(nsNum).itemView.performClick();
                   }
               }, 500);
           }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
