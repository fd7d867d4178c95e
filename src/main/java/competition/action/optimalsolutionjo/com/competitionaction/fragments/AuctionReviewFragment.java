/*
 * Shows one auction item passed in the fragment arguments and lets the signed-in user pick one of
 * three bid increments and post a bid. While the user holds the highest bid, it polls the auction
 * list once a minute to notice being outbid. onCreateView reads the item, compares its bidder name
 * with the stored username to decide whether bidding is open, fills the views, wires the
 * listeners, starts the poll thread, requests product details and arms the countdown's end
 * listener. The shared flag `status` is true while the user may bid; an accepted bid sets it false
 * and a poll that finds another bidder sets it true again. The progress dialog field is shared by
 * the detail request and the bid request, and the chosen increment index stays -1 until the user
 * picks one.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.itemAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.AuctionItem;
import competition.action.optimalsolutionjo.com.competitionaction.item.itemItem;
import competition.action.optimalsolutionjo.com.competitionaction.item.myAuctionItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionReviewFragment extends Fragment {


    private ImageLoader imgLoad;
    private NetworkImageView auctionItemImage;
    private TextView auctionItemTitle;
    private TextView bidderItemName;
    private TextView startTimeItem;
    private TextView endTimeItem;
    private TextView startingPrice;
    private TextView auctionItemPrice;
    private TextView auctionDesc;
    private LinearLayout counterLn;
    private LinearLayout bideLinear;
    private TextView titleBidderDet;
    private TextView addInfAc;
    private Button selectBidBtn;
    private Button BidNowBtn;
    private LinearLayout AcutionComment;
    private TextView barTitle;
    private ColorStateList colorStateList;

    private RecyclerView detRec;
    private RecyclerViewHeader header;
    private List<itemItem> detData;
    /**
     * Display titles from resources, paired by index with keyArr in getItem; the array needs at
     * least as many entries as keyArr (13), or getItem's catch block hides the dialog without
     * showing any details.
     */
    private String[] dataArr;
    /**
     * JSON keys of the productdetails object that become spec rows, in the same order as the
     * titles in dataArr.
     */
    private String[] keyArr;
    /**
     * Every productdetails field, in the fixed order getItem reads them; setData only logs it.
     */
    private List<String> detList;
    private List<itemItem> detTmp;

    /**
     * The item being shown; every bid, poll and navigation reads its ids and prices.
     */
    private AuctionItem dataItem;
    private myAuctionItem dataMy;

    private DBConHelper db;
    private StringRequest strReq;
    private StringRequest strReqThread;
    private String url;
    private static final String TAG = "AUCITEMREV";
    public static final String REQUEST_TAG = "REQUEST_TAG_ARAA";
    private String bidAuctionURL = "https://auction-app.example/index.php/en/appdata/index/bid";
    private String getAuctionURL = "https://auction-app.example/index.php/en/appdata/index/getlistauction";

    /**
     * Most recent poll thread; setBid checks isAlive so a second waiting thread is not started
     * beside it.
     */
    private Thread thread;

    private String stData;

    private List<String> timeList;
    /**
     * Milliseconds until the auction ends, summed from the parts getTime returns.
     */
    private Long mils;
    private CountdownView countDownAuctionItem;
    private List<AuctionItem> AuctionData;
    /**
     * True while the user may bid, false while the user is the highest bidder; it is read by both
     * click handlers and by the poll thread.
     */
    private boolean status;
    private SweetAlertDialog pDialog;
    /**
     * Three labels (minimum, central, maximum increment), each a number, a space and the currency
     * string; setBid strips both to parse the number back.
     */
    private String[] bidArr;
    private int len;

    /**
     * Price sent with the last bid, also shown in the price view when the server accepts it.
     */
    private Double newPrice;

    /**
     * Index into bidArr picked in the dialog, or -1 while nothing is chosen.
     */
    private int num;

    private SharedPreferences sharedpreferences;
    /**
     * Preference file name and key; only the file is opened in this class.
     */
    public static final String codeKey = "codeKey";
    public static final String mypreference = "mypref";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auction_review, container, false);

        // The title view belongs to the host activity's layout, not to this fragment's inflated
        // view.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.ac_item);
        functions.setTitleSize(getActivity(), barTitle);

        // The arguments must carry type 0 or 1; with any other value dataItem stays null and the
        // bidder comparison below throws outside any try block.
        if (getArguments().getInt("type") == 0){
            dataItem = getArguments().getParcelable("aucData");
        }else if (getArguments().getInt("type") == 1){
            // Type 1 needs the parcel to be a myAuctionItem, which the language then lets it also
            // hold as dataItem.
            dataItem = dataMy = getArguments().getParcelable("aucData");
        }
        sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        num = -1;

        dataArr = getActivity().getResources().getStringArray(R.array.itemDataArr);

        keyArr = new String[]{

                "network",
                "lanch",
                "body",
                "display",
                "memory",
                "platform",
                "camera",
                "sound",
                "comms",
                "features",
                "battery",
                "misc",
                "tests"

        };


        auctionItemImage = rootView.findViewById(R.id.auctionItemImage);
        auctionItemTitle = rootView.findViewById(R.id.auctionItemTitle);
        bidderItemName = rootView.findViewById(R.id.bidderItemName);
        startTimeItem = rootView.findViewById(R.id.startTimeItem);
        endTimeItem = rootView.findViewById(R.id.endTimeItem);
        startingPrice = rootView.findViewById(R.id.startingPrice);
        auctionItemPrice = rootView.findViewById(R.id.auctionItemPrice);
        auctionDesc = rootView.findViewById(R.id.auctionDesc);
        bideLinear = rootView.findViewById(R.id.bideLinear);
        counterLn = rootView.findViewById(R.id.counterLn);
        titleBidderDet = rootView.findViewById(R.id.titleBidderDet);
        addInfAc = rootView.findViewById(R.id.addInfAc);
        selectBidBtn = rootView.findViewById(R.id.selectBidBtn);
        BidNowBtn = rootView.findViewById(R.id.BidNowBtn);
        auctionItemRate = rootView.findViewById(R.id.auctionItemRate);
        AcutionComment = rootView.findViewById(R.id.AcutionComment);
        countDownAuctionItem = rootView.findViewById(R.id.countDownAuctionItem);
        imgLoad = AppController.getInstance().getImageLoader();
        // Filled with the three increment labels in setProductData.
        bidArr = new String[3];

        db = new DBConHelper(getActivity());

        // Both entries map state_checked to black, so the dialog parts tinted with this list are
        // drawn black.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }

        };

        int[] colors = new int[] {
                Color.parseColor("#000000"),
                Color.parseColor("#000000")

        };
        colorStateList = new ColorStateList(states, colors);



        detRec = rootView.findViewById(R.id.recAuctonItem);
        detRec.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        header = rootView.findViewById(R.id.recAuctonHeaderItem);
        // Attaching the header to the list makes it scroll with the spec rows.
        header.attachTo(detRec);

        Log.i(TAG, dataItem.getBidderName() + " " + db.getUser().get("username"));

        // Bidding is open only when someone else holds the top bid; when the user already does,
        // status is false and the poll started below checks for outbids.
        if (!dataItem.getBidderName().equals(db.getUser().get("username"))){
            status = true;
        }else {
            status = false;
        }



        // The order matters: setProductData fills bidArr before the dialog can use it, and getItem
        // creates the progress dialog. An exception in any step skips the steps after it.
        try {
        setProductData();

        setClick();

        setThread();

        getItem();

        setCntDown();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // stData is optional; when it is missing the comparison below throws a
            // NullPointerException, which its catch block absorbs.
            stData = getArguments().getString("stData");

        }catch (Exception e){

        }


        try {
            // The value "5" switches the screen to the winner layout.
            if (stData.equals("5")){
                setWinnerData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Fills the header views from dataItem, starts the countdown and builds the three bid labels.
     */
    void setProductData(){
        auctionItemImage.setImageUrl(dataItem.getBaseImageUrl (), imgLoad);
        auctionItemTitle.setText(dataItem.getProduct_name());
        // append keeps the label text the layout already holds; later updates split on ":" to keep
        // that label and replace the value after it.
        bidderItemName.append(" " + dataItem.getBidderName());
        // The last two characters of the price string are dropped before display; a price shorter
        // than two characters throws here.
        startingPrice.append(" " + dataItem.getInit_price().substring(0, dataItem.getInit_price().length() - 2) + " " + getString(R.string.grid_price_currency));
        startTimeItem.append(" " +  dataItem.getStart_date());
        endTimeItem.append(" " + dataItem.getEnd_date());
        auctionItemPrice.append(" " + dataItem.getCurrentPrice().substring(0, dataItem.getCurrentPrice().length() - 2) + " " + getString(R.string.grid_price_currency));
        auctionDesc.setText("");
        try {
            // End date and end time are joined with a space to match the "yyyy-MM-dd HH:mm:ss"
            // pattern getTime parses.
            timeList = getTime(dataItem.getEnd_date() + " " + dataItem.getEnd_time());
            // Summing the parts rebuilds the remaining time to the second; for example, parts 0,
            // 5, 0, 30 give 18,000,000 + 30,000 = 18,030,000 ms.
            mils = TimeUnit.DAYS.toMillis(Long.parseLong(timeList.get(0))) +TimeUnit.HOURS.toMillis(Long.parseLong(timeList.get(1))) +  TimeUnit.MINUTES.toMillis(Long.parseLong(timeList.get(2))) + TimeUnit.SECONDS.toMillis(Long.parseLong(timeList.get(3)));
            countDownAuctionItem.start(mils);
        }catch (Exception e){
            e.printStackTrace();
        }


        // setBid parses these labels back into numbers, so each must stay a number, one space and
        // the currency string.
        bidArr[0] = dataItem.getMin_interval_price() + " " + getString(R.string.grid_price_currency);
        bidArr[1] = dataItem.getCentral_values() + " " + getString(R.string.grid_price_currency);
        bidArr[2] = dataItem.getMax_interval_price() + " " + getString(R.string.grid_price_currency);
    }


    /**
     * Wires the bid-choice and bid buttons, plus the rating bar and comment row, which both open
     * the review screen for this product.
     */
    void setClick(){

        selectBidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the user is the highest bidder, choosing a new increment is refused with a
                // message.
                if (status) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.select_yor_bid)
                            .items(bidArr)
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .itemsColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .titleColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .neutralColor(colorStateList)
                            .choiceWidgetColor(colorStateList)
                            .linkColor(colorStateList)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // which is 0, 1 or 2, the index setBid uses to read bidArr.
                                    num = which;
                                    selectBidBtn.setText(getString(R.string.your_bid) + " " + text);
                                    // Returning true accepts the selection.
                                    return true;
                                }
                            })
                            .positiveText(R.string.select_one)
                            .show();
                }else {
                    Toast.makeText(getActivity(), R.string.you_had_already, Toast.LENGTH_LONG).show();
                }
            }
        });


        BidNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "code=" + dataItem.getUsecode());

                // A bid needs a chosen increment, then an open status, then a code check.
                if (num != -1) {
                    if (status) {

                        // With usecode 1, an empty saved code opens code entry instead of bidding;
                        // with usecode 0 the user is offered a code to buy; any other value does
                        // nothing.
                        if (dataItem.getUsecode() == 1) {
                            if (functions.getSavedCode(getActivity()).equals("")) {
                                functions.EnterCode(getActivity());
                            } else {
                                setBid();
                            }
                        } else if (dataItem.getUsecode() == 0) {
                            functions.wantToBuyCode(getActivity());
                            Toast.makeText(getActivity(), R.string.ent_code, Toast.LENGTH_LONG);
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.you_had_already, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.pls_bid_prdct, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the review screen; parseInt throws on a product id that is not numeric, and this
        // listener has no catch.
        auctionItemRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                UserReviewFragment reviewFragment = new UserReviewFragment();
                reviewFragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_cont, reviewFragment);
                // Adding to the back stack lets the back button return to this item.
                ft.addToBackStack("UserReview5");
                ft.commit();
            }
        });

        AcutionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle args = new Bundle();
                    args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                    UserReviewFragment reviewFragment = new UserReviewFragment();
                    reviewFragment.setArguments(args);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_cont, reviewFragment);
                    ft.addToBackStack("UserReview5");
                    ft.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Runs for each touch event the bar receives and returns false, so the event is not
        // consumed and the click listener can still run.
        auctionItemRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Bundle args = new Bundle();
                args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                UserReviewFragment reviewFragment = new UserReviewFragment();
                reviewFragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_cont, reviewFragment);
                ft.addToBackStack("UserReview5");
                ft.commit();
                return false;
            }
        });
    }

    /**
     * Posts the user's bid and, if the server replies with the highest-bid message, updates the
     * price and bidder views and starts watching for outbids.
     */
    void setBid(){
        // Replaces the shared dialog, so any pending detail response will hide this one instead.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }


        // For example, a label "5 <currency>" strips to "5" and parses to 5.0; added to a current
        // price of "100.00" that gives 105.0.
        newPrice = Double.parseDouble(bidArr[num].replace(getString(R.string.grid_price_currency), "").replace(" ", "")) + Double.parseDouble(dataItem.getCurrentPrice());

        // The bid is sent as query parameters on a POST request.
        url = bidAuctionURL + "?bid_price=" + newPrice + "&product_id=" + dataItem.getProduct_id() + "&customer_id=" + db.getUser().get("customer_id");

        Log.i(TAG, "here");

        // String.replace swaps every "en" in the URL for the stored language name, which is how
        // the language segment of the path is chosen.
        strReq = new StringRequest(StringRequest.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, getActivity and getString are unusable, so late
                // responses are dropped.
                if (!isAdded()) return;

                try {

                    Log.i(TAG, "here");

                    // Only this exact server message counts as success; any other message leaves
                    // status unchanged and is just shown.
                    if (new JSONObject(response).getString("product").equals("You have placed the highest bid.")){
                        // split(":")[0] keeps the label before the first colon and rebuilds the
                        // value after it.
                        auctionItemPrice.setText(auctionItemPrice.getText().toString().split(":")[0] + ": " + String.valueOf(newPrice) + " " + getString(R.string.grid_price_currency));
                        bidderItemName.setText(bidderItemName.getText().toString().split(":")[0] + ": " + db.getUser().get("username"));
                        // The user now holds the highest bid, so further bids are blocked and the
                        // one-minute poll will check for outbids; one is started if none is waiting.
                        status = false;
                        if (!thread.isAlive()) setThread();
                    }

                    // The server message is shown whether or not the bid succeeded.
                    Toast.makeText(getActivity(), new JSONObject(response).getString("product"), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // pDialog is shared with getItem; this hides whichever dialog was created last.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });

        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "SET_AUC_BID");
    }


    /**
     * Each thread sleeps one minute and then polls only if the user is the highest bidder and the
     * screen is still added. A parsed response starts the next thread, so polling repeats every
     * minute until the screen is left or a response fails or cannot be parsed.
     */
    void setThread(){

        thread = new Thread(){
            @Override
            public void run() {
                try {
                    // Waits 60,000 ms; an interrupt is only logged and the checks below still run.
                    Thread.sleep(1 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A poll happens only if the user still holds the top bid. threadApi runs on this
                // background thread, while Volley delivers its response on the main thread.
                if (!status && isAdded()){
                    threadApi();
                }
            }
        };
        thread.start();
    }


    /**
     * Fetches the full auction list, finds this item's entry and, if another bidder now leads,
     * reopens bidding and shows the new price and bidder.
     */
    void threadApi(){
        strReqThread = new StringRequest(StringRequest.Method.POST, getAuctionURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                AuctionData = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("listauction");

                    len = jsonArray.length();
                    for (int i = 0; i < len; i++){
                        // An entry matches only when both the auction id and the product id equal
                        // this item's.
                        if (jsonArray.getJSONObject(i).getString("productauction_id").equals(dataItem.getProductauction_id()) && jsonArray.getJSONObject(i).getString("product_id").equals(dataItem.getProduct_id())){
                            // If the user is still the leader nothing changes and the loop goes
                            // on.
                            if (jsonArray.getJSONObject(i).getString("BidderName").equals(db.getUser().get("username"))){

                            }else {
                                // Reopening bidding here also stops polling, since the next thread
                                // checks status before it calls threadApi again.
                                status = true;
                                Toast.makeText(getActivity(), getString(R.string.smn_bid_higher), Toast.LENGTH_LONG).show();
                                // Trims the last two characters of the price, as setProductData
                                // does.
                                auctionItemPrice.setText(auctionItemPrice.getText().toString().split(":")[0] + ": " + jsonArray.getJSONObject(i).getString("currentPrice").substring(0, jsonArray.getJSONObject(i).getString("currentPrice").length() - 2) + " " + getString(R.string.grid_price_currency));
                                bidderItemName.setText(bidderItemName.getText().toString().split(":")[0] + ": " + jsonArray.getJSONObject(i).getString("BidderName"));

                                // Stops at the first matching entry held by another bidder.
                                break;
                            }

                        }
                    }

                    // Runs after every parsed response, so the next minute's check is queued
                    // whether or not the user was outbid.
                    setThread();


                } catch (JSONException e) {
                    // A parse failure starts no new thread, and polling stops until the next
                    // accepted bid calls setThread.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqThread, "SET_AUC_Thread");
    }

    /**
     * Returns the time left until dateTime as {days, hours, minutes, seconds} strings. For
     * example, 93,784,000 ms gives 1, 2, 3, 4. A past date gives negative parts. The pattern uses
     * "HH", the 24-hour field the server's times are given in.
     */
    List<String> getTime(String dateTime) throws ParseException {
        // Parts are returned as strings in the order days, hours, minutes, seconds, which
        // setProductData relies on.
        List<String> data = new ArrayList<String>();

        // Parsing uses the device's default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date now = new Date();


        long remainingMillis = sd.parse(dateTime).getTime() - now.getTime();

        long timeRemainingSeconds = (remainingMillis / 1000) % 60;
        long timeRemainingMinutes = (remainingMillis / 60000) % 60;
        long timeRemainingHours = (remainingMillis / (3600000)) % 24;
        // 3600000 * 24 is 86,400,000, which still fits an int before the long division.
        long days = (remainingMillis / (3600000 * 24));

        data.add(String.valueOf(days));
        data.add(String.valueOf(timeRemainingHours));
        data.add(String.valueOf(timeRemainingMinutes));
        data.add(String.valueOf(timeRemainingSeconds));


        return data;
    }

    /**
     * Requests the product details, shows the short description and builds the spec rows, with a
     * progress dialog shown while the request is pending.
     */
    void getItem() {
        try {
            // Overwrites the shared url field that setBid also uses.
            url = "https://auction-app.example/index.php/en/appdata/index/productdetails?product_id=" + dataItem.getProduct_id() + "&customer_id=" + db.getUser().get("customer_id");
            Log.i(TAG, "url=" + url);
            strReq = new StringRequest(StringRequest.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    try {

                        // Reads the first character of the Android release string, so "10" gives
                        // 1; a release that does not start with a digit throws into the catch
                        // below.
                        int ver = Integer.parseInt(Build.VERSION.RELEASE.substring(0,1));

                        Log.i(TAG, ver+"");
                        // getString throws when a key is missing, so one absent field sends the
                        // whole response to the catch block and no rows are shown.
                        jsonObject = new JSONObject(response).getJSONObject("productdetails");
                        detList = new ArrayList<>();

                        Log.i(TAG, jsonObject.toString());
                        detList.add(jsonObject.getString("table"));
                        detList.add(jsonObject.getString("product_id"));
                        detList.add(jsonObject.getString("product_name"));
                        detList.add(jsonObject.getString("product_type"));
                        detList.add(jsonObject.getString("sku"));
                        detList.add(jsonObject.getString("price"));
                        detList.add(jsonObject.getString("final_price"));
                        detList.add(jsonObject.getString("minimal_price"));
                        detList.add(jsonObject.getString("special_price"));
                        detList.add(jsonObject.getString("weight"));
                        detList.add(jsonObject.getString("image"));
                        detList.add(jsonObject.getString("small_image"));
                        detList.add(jsonObject.getString("thumb_image"));
                        detList.add(jsonObject.getString("special_from_date"));
                        detList.add(jsonObject.getString("special_to_date"));
                        detList.add(jsonObject.getString("short_description"));
                        // The description view is filled here even if a later field fails.
                        auctionDesc.setText(jsonObject.getString("short_description"));
                        detList.add(jsonObject.getString("description"));
                        detList.add(jsonObject.getString("network"));
                        detList.add(jsonObject.getString("lanch"));
                        detList.add(jsonObject.getString("body"));
                        detList.add(jsonObject.getString("display"));
                        detList.add(jsonObject.getString("memory"));
                        detList.add(jsonObject.getString("platform"));
                        detList.add(jsonObject.getString("camera"));
                        detList.add(jsonObject.getString("sound"));
                        detList.add(jsonObject.getString("comms"));
                        detList.add(jsonObject.getString("features"));
                        detList.add(jsonObject.getString("battery"));
                        detList.add(jsonObject.getString("misc"));
                        detList.add(jsonObject.getString("tests"));
                        detList.add(jsonObject.getString("share_url"));
                        detList.add(jsonObject.getString("is_favorite"));
                        detList.add(jsonObject.getString("is_saleable"));
                        detList.add(jsonObject.getString("super_attribute"));
                        detList.add(jsonObject.getString("imagegallery"));
                        detList.add(jsonObject.getString("additionalinfo"));


                        detData = new ArrayList<>();
                        for (int i = 0; i < keyArr.length; i++) {
                            // Each row pairs a resource title with the value under the matching
                            // key; "0" is passed as the third argument for every row.
                            detData.add(new itemItem(dataArr[i], jsonObject.getString(keyArr[i]), "0"));
                        }

                        for (int o = 0; o < detData.size(); o++) {
                            if (detData.get(o).getTitle().equals("")) {
                                detData.remove(o);
                            }
                        }

                        setData();

                        // This listener has no isAdded check, unlike the error listener.
                        pDialog.hide();

                    } catch (Exception e) {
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

            // The dialog is created after the request is built but before it is queued, so the
            // response listener hides this dialog unless setBid has replaced it.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Keeps only spec rows whose text is not empty and binds them to the list through a new
     * adapter.
     */
    public void setData() {

        Log.i(TAG, detList.toString());

        // Reapplies the title size once the details arrive.
        functions.setTitleSize(getActivity(), barTitle);

        // The earlier list is kept in detTmp and a fresh list receives only the rows that have
        // text.
        detTmp = detData;
        detData = new ArrayList<>();

        for (int r = 0; r < detTmp.size(); r++) {
            if (!detTmp.get(r).getText().equals("")) {
                detData.add(detTmp.get(r));
            }
        }

        // With no rows left, addInfAc is made INVISIBLE, which still keeps its layout space.
        if (detData.size() == 0) {
            addInfAc.setVisibility(View.INVISIBLE);
        }

        itemAdp = new itemAdapter(getActivity(), detData);
        detRec.setHasFixedSize(true);
        detRec.setAdapter(itemAdp);
    }


    /**
     * When the countdown reaches zero, both button listeners are replaced by ones that only show a
     * message, so no more choices or bids can be made.
     */
    void setCntDown(){
        countDownAuctionItem.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                BidNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), R.string.cnt_bid, Toast.LENGTH_LONG).show();
                    }
                });

                selectBidBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), R.string.cnt_bid, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * Adapter for the spec rows, rebuilt on each setData call.
     */
    private itemAdapter itemAdp;

    /**
     * Rating bar that opens the review screen by click and by touch.
     */
    private MaterialRatingBar auctionItemRate;

    /**
     * Winner view for stData "5": hides the bidding row and countdown, and replaces the bidder
     * line's whole text with the winner label and name.
     */
    void setWinnerData(){
        try {
            titleBidderDet.setText(R.string.auc_det);
            bideLinear.setVisibility(View.GONE);
            counterLn.setVisibility(View.GONE);
            bidderItemName.setText(getString(R.string.cng_winner) + " " + dataItem.getBidderName());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
