/*
 * Shows one product's detail screen. onCreateView reads the arguments bundle (itemId plus optional
 * CatId, mobNum, saller and CountTime), binds the views and starts a countdown. getItem then posts
 * a Volley request whose JSON reply fills detList, the gallery map and the spec rows before
 * setData and setSliderData render them. Add-to-cart and add-to-wishlist each build and queue
 * their own POST on click, using the customer id from DBConHelper and the stored language name in
 * the URL. The stars, the comments row, the comment button and the toComments label all open
 * UserReviewFragment for the same itemId, and most network callbacks return early once the
 * fragment is no longer added.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.itemAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.itemItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider click and page-change interfaces so setSliderData can register this
 * fragment on mSlider; all of those callbacks are empty.
 */
public class ItemReviewFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    public static final String TAG = "REVIEW";
    /**
     * All three requests (details, cart, wishlist) are queued through AppSingleton under this one
     * tag.
     */
    private static final String REQUEST_TAG = "ITEMREQ";
    private FloatingActionMenu actionMenu;
    private FloatingActionButton callFloat, shareFloat, commentFloat;
    /**
     * pDialog is shared: onCreateView's loading dialog is stored here, and each add-to-cart click
     * replaces it with a new one; pDialog2 serves only the wishlist request.
     */
    private SweetAlertDialog pDialog, pDialog2;
    private String CountTime, url1, CatId, val;
    private LinearLayout linearComment, buyLinear;
    private CountdownView countDownItemReview;
    private DBConHelper db;
    private TextView barTitle, descTxt, toComments;
    private RecyclerView detRec;
    private String shareUrl;
    private SliderLayout mSlider;
    /**
     * Maps "Image 1", "Image 2", … to gallery URLs; being a HashMap, its keySet is not iterated in
     * index order.
     */
    private HashMap<String, String> images;
    private ListView mListview;
    private NetworkImageView itemImg;
    private TextView itemName, itemPrice, addInfo;
    private ImageView[] starImg;
    private ImageButton addCartBtn, addFavBtn;
    /**
     * detData holds the spec rows shown by itemAdp; setData keeps the unfiltered list in detTmp
     * and rebuilds detData.
     */
    private List<itemItem> detData, detTmp;
    private StringRequest strReq, addStrReq, addWishReq;
    private String url, urlAdd;
    /**
     * keyArr and dataArr are paired by index: keyArr[i] is the JSON key whose value fills the row
     * titled dataArr[i].
     */
    private String[] dataArr, keyArr;
    private String itemDetURL = "https://store.example/index.php/en/appdata/index/productdetails?product_id=";
    private String addWishURL = "https://store.example/index.php/en/appdata/index/addwishlist";
    private int itemId, num;
    private itemAdapter itemAdp;
    /**
     * Positional list of the product fields in the order getItem adds them; setData depends on
     * that order.
     */
    private List<String> detList;
    private String mobNum;
    private String addCartURl = "https://store.example/index.php/en/appdata/cart/add";
    private TextView cartCount;
    private int sdk = android.os.Build.VERSION.SDK_INT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching; the container does that when the fragment is
        // added.
        View view = inflater.inflate(R.layout.fragment_item_review, container, false);
        // The loading dialog stays up until getItem's request has been answered or has failed.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CountTime = "";
        CatId = "";
        mSlider = view.findViewById(R.id.imageSlider);
        try {
            // A missing bundle throws and is caught, leaving CatId empty; a bundle without the key
            // yields null instead.
            CatId = getArguments().getString("CatId");
        } catch (Exception e) {
            e.printStackTrace();
            CatId = "";
        }
        descTxt = view.findViewById(R.id.descTxt);
        barTitle = getActivity().findViewById(R.id.barTitle);
        linearComment = view.findViewById(R.id.linearComment);
        buyLinear = view.findViewById(R.id.buyLinear);
        commentFloat = view.findViewById(R.id.commentFloat);
        callFloat = view.findViewById(R.id.callFloat);
        shareFloat = view.findViewById(R.id.shareFloat);


        toComments = view.findViewById(R.id.toComments);


        images = new HashMap<String, String>();

        // When mobNum is supplied, the call button is shown and the buy row hidden. When it is
        // absent, getString returns null, mobNum.equals throws, and the catch falls back to the
        // phone string resource.
        try {
            mobNum = getArguments().getString("mobNum");
            if (!mobNum.equals(null)) {
                callFloat.setVisibility(View.VISIBLE);
                buyLinear.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mobNum = getString(R.string.follow_us_phn1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            // getBoolean returns false when the key is absent, so the buy row stays visible unless
            // the caller sets saller to true.
            if (getArguments().getBoolean("saller")) {
                buyLinear.setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The countdown view is bound before anything can throw, so the catch below can always
            // hide it.
            countDownItemReview = view.findViewById(R.id.countDownItemReview);
            CountTime = getArguments().getString("CountTime");
            setCountDown();

        } catch (Exception e) {
            e.printStackTrace();
            countDownItemReview.setVisibility(View.INVISIBLE);
        }

        db = new DBConHelper(getActivity());

        try {
            actionMenu = view.findViewById(R.id.actionMenu);
            db.getLang().get("lang_name").equals("ar");
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemImg = view.findViewById(R.id.itemImg);
        // Five star images; setClick gives every one the same handler that opens the reviews
        // screen.
        starImg = new ImageView[5];
        addCartBtn = view.findViewById(R.id.add_cart_btn);
        addFavBtn = view.findViewById(R.id.add_fav_btn);
        num = 0;
        addInfo = view.findViewById(R.id.addInfo);

        starImg[0] = view.findViewById(R.id.star1);
        starImg[1] = view.findViewById(R.id.star2);
        starImg[2] = view.findViewById(R.id.star3);
        starImg[3] = view.findViewById(R.id.star4);
        starImg[4] = view.findViewById(R.id.star5);

        itemPrice = view.findViewById(R.id.item_price);
        itemName = view.findViewById(R.id.item_title);
        detRec = view.findViewById(R.id.recItem);
        // A one-column grid behaves as a vertical list; the RecyclerViewHeader attached below
        // scrolls with the spec rows.
        detRec.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        RecyclerViewHeader header = view.findViewById(R.id.itemRecHeader);
        header.attachTo(detRec);
        // dataArr must hold at least thirteen titles, one per key in keyArr, or the row loop in
        // getItem's response handler indexes past its end.
        dataArr = getActivity().getResources().getStringArray(R.array.itemDataArr);
        keyArr = new String[]{"network", "lanch", "body", "display", "memory", "platform", "camera", "sound",
                "comms", "features", "battery", "misc", "tests"};
        // Unlike the reads above, this one is outside a try, so the fragment needs an arguments
        // bundle; getInt gives 0 if itemId is missing.
        itemId = getArguments().getInt("itemId");
        // cartCount and barTitle are looked up in the activity's layout, not in this fragment's
        // view, so the host activity must contain those ids.
        cartCount = getActivity().findViewById(R.id.cart_count);
        Log.i(TAG, Integer.toString(itemId));
        try {

            // getItem only queues the request, so the listeners below are attached right away.
            // Clicks made before the response arrives see shareUrl still null and detList still
            // unset.
            getItem();

            setClick();
            addFave();
            setClickFloat();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Wires the floating menu buttons. The call button dials mobNum, the comment button opens the
     * reviews screen, and the share button offers shareUrl to a chooser.
     */
    void setClickFloat() {
        try {
            callFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Besides a real number, mobNum can hold the literal text "null" from the
                    // caller; in that case the user sees a not-available toast instead of a dial.
                    if (!mobNum.equals(null) && !mobNum.equals("null")) {
                        functions.sendCall(getActivity(), mobNum);
                    } else {
                        Toast.makeText(getActivity(), R.string.sorr_notav, Toast.LENGTH_LONG).show();
                    }
                }
            });
            commentFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle args = new Bundle();
                        args.putInt("itemId", itemId);
                        UserReviewFragment itemRev = new UserReviewFragment();
                        itemRev.setArguments(args);
                        // Replacing fragment_cont and adding to the back stack lets Back return to
                        // this product screen.
                        FragmentTransaction tra = getActivity().getSupportFragmentManager().beginTransaction();
                        tra.replace(R.id.fragment_cont, itemRev);
                        tra.addToBackStack("UserReview4asd");
                        tra.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shareFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    try {
                        // shareUrl is filled only when getItem's response parses, so sharing
                        // before then sends a null text extra.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered outside the try above; the label reuses commentFloat's handler so both paths
        // open reviews the same way.
        toComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentFloat.performClick();
            }
        });

    }

    /**
     * Requests the product details and, in the callback, fills every on-screen field. The loading
     * dialog from onCreateView is hidden on success, on a JSON error and on a network error.
     */
    void getItem() {
        // The customer id is concatenated as-is; with no signed-in user the map lookup gives null,
        // which appears as the text "null" in the URL.
        url = itemDetURL + itemId + "&customer_id=" + db.getUser().get("customer_id");
        Log.i(TAG, "url=" + url);
        // Every occurrence of "en" in the URL, including the /en/ path segment, is replaced by the
        // language name stored in DBConHelper.
        strReq = new StringRequest(Request.Method.POST,
                url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley can deliver after the user has left this screen; without the
                        // guard, getString and getActivity calls would fail on a detached
                        // fragment.
                        if (!isAdded()) return;
                        try {
                            String andprVersion = Build.VERSION.RELEASE;

                            Log.i(TAG, "" + Integer.parseInt(andprVersion.substring(0, 1)));
                            JSONObject obj = new JSONObject(response)
                                    .getJSONObject("productdetails");
                            detList = new ArrayList<String>();
                            Log.i(TAG, obj.toString());
                            // detList is positional: setData reads indices 2, 5, 8 and 11, and
                            // index 31 is read below. Keep this order when adding or removing
                            // keys. Each getString throws JSONException on a missing key, which
                            // aborts the whole parse; the catch then hides the loading dialog.
                            detList.add(obj.getString("table"));//0
                            detList.add(obj.getString("product_id"));//1
                            detList.add(obj.getString("product_name"));//2
                            detList.add(obj.getString("product_type"));//3
                            detList.add(obj.getString("sku"));//4
                            detList.add(obj.getString("price"));//5
                            detList.add(obj.getString("final_price"));//6
                            Log.i("priceDebuge", obj.getString("price"));
                            Log.i("priceDebuge", obj.getString("final_price"));
                            Log.i("priceDebuge", obj.getString("minimal_price"));
                            Log.i("priceDebuge", obj.getString("special_price"));
                            detList.add(obj.getString("minimal_price"));//7
                            detList.add(obj.getString("special_price"));//8
                            detList.add(obj.getString("weight"));//9
                            detList.add(obj.getString("image"));//10
                            detList.add(obj.getString("small_image"));//11
                            detList.add(obj.getString("thumb_image"));//12
                            detList.add(obj.getString("special_from_date"));//13
                            detList.add(obj.getString("special_to_date"));//14
                            detList.add(obj.getString("short_description"));//15
                            // The description is set during parsing, so it already shows even if a
                            // later getString throws.
                            descTxt.setText(obj.getString("short_description"));
                            detList.add(obj.getString("description"));//16
                            detList.add(obj.getString("network"));//17
                            detList.add(obj.getString("lanch"));//18
                            detList.add(obj.getString("body"));//19
                            detList.add(obj.getString("display"));//20
                            detList.add(obj.getString("memory"));//21
                            detList.add(obj.getString("platform"));//22
                            detList.add(obj.getString("camera"));//23
                            detList.add(obj.getString("sound"));//24
                            detList.add(obj.getString("comms"));//25
                            detList.add(obj.getString("features"));//26
                            detList.add(obj.getString("battery"));//27
                            detList.add(obj.getString("misc"));//28
                            detList.add(obj.getString("tests"));//29
                            detList.add(obj.getString("share_url"));//30
                            shareUrl = obj.getString("share_url");
                            detList.add(obj.getString("is_favorite"));//31
                            detList.add(obj.getString("is_saleable"));//32
                            detList.add(obj.getString("super_attribute"));//33
                            detList.add(obj.getString("imagegallery"));//34
                            detList.add(obj.getString("additionalinfo"));//35
                            int len = obj.getJSONArray("Gallery").length();


                            for (int i = 0; i < len; i++) {
                                images.put("Image " + (i + 1), obj.getJSONArray("Gallery").getString(i).replace("http://", "https://"));
                                Log.i(TAG, obj.getJSONArray("Gallery").getString(i));
                            }

                            // Slides are appended to mSlider, so each parsed response adds its own
                            // set of gallery slides.
                            setSliderData();
                            detData = new ArrayList<itemItem>();
                            // Index 31 is is_favorite; "1" shows the filled heart, and any other
                            // value leaves the icon from the layout.
                            if (detList.get(31).equals("1")) {
                                addFavBtn.setImageResource(R.drawable.add_fav_img_fill);
                            }
                            // Builds one row per keyArr entry. For i = 0, the title is dataArr[0]
                            // and the text is the value of the "network" key; the third argument
                            // is always "0".
                            for (int i = 0; i < keyArr.length; i++) {
                                detData.add(new itemItem(dataArr[i], obj.getString(keyArr[i]), "0"));
                            }
                            for (int i = 0; i < detData.size(); i++) {
                                if (detData.get(i).getTitle().equals("")) {
                                    detData.remove(i);
                                }
                            }

                            // setData must run after detData is built, because it filters that
                            // list and hands it to the adapter.
                            setData();
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.hide();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error toast is the only feedback for a failed load; the screen keeps its
                // empty views.
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });

        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
    }

    /**
     * Wraps an existing iterator so it can be used in a for-each loop. The Iterable returns the
     * same iterator on every call, so it can be traversed only once.
     */
    public <T> Iterable<T> iterate(final Iterator<T> i) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return i;
            }
        };
    }


    /**
     * Renders the parsed fields: index 11 (small_image) for the picture, 2 (product_name) for the
     * title and bar title, and 8 or 5 for the price.
     */
    public void setData() {
        Log.i(TAG, detList.toString());
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        itemImg.setImageUrl(detList.get(11), imageLoader);
        itemName.setText(detList.get(2));
        barTitle.setText(detList.get(2));
        functions.setTitleSize(getActivity(), barTitle);

        // When special_price is the string "null", the regular price at index 5 is used with its
        // last two characters cut, e.g. "250.5000" becomes "250.50" followed by the currency
        // label.
        if (detList.get(8).equals("null")) {
            itemPrice.setText(detList.get(5).substring(0, detList.get(5).length() - 2) + " " + getActivity().getString(R.string.grid_price_currency));
        } else if (detList.get(8).contains(".0000")) {
            itemPrice.setText(detList.get(8).substring(0, detList.get(8).length() - 2) + " " + getActivity().getString(R.string.grid_price_currency));
        } else {

            itemPrice.setText(detList.get(8) + " " + getActivity().getString(R.string.grid_price_currency));
        }

        // Keeps only rows whose text is non-empty, so specs the server left blank do not appear;
        // when none remain, the additional-info label is hidden.
        detTmp = detData;
        detData = new ArrayList<itemItem>();
        for (int i = 0; i < detTmp.size(); i++) {
            if (!detTmp.get(i).getText().equals("")) {
                detData.add(detTmp.get(i));
            }
        }
        if (detData.size() == 0) {
            addInfo.setVisibility(View.INVISIBLE);
        }
        // A new adapter is built on each call; fixed size is set because row changes do not alter
        // the RecyclerView's own size.
        itemAdp = new itemAdapter(getActivity(), detData);
        detRec.setHasFixedSize(true);
        detRec.setAdapter(itemAdp);
    }


    /**
     * Attaches the add-to-cart handler and the handlers that open the reviews screen from the
     * stars and the comments row.
     */
    public void setClick() {
        addCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user, only a sign-in toast is shown and no request is made.
                if (db.getUser().isEmpty()) {

                    Toast.makeText(getActivity(), getActivity().getString(R.string.sign_in_msg), Toast.LENGTH_LONG).show();
                } else {

                    // Overwrites the shared pDialog field, so the cart callbacks hide this new
                    // dialog rather than the loading one.
                    pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.loading_msg));
                    try {
                        pDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // AddCart only builds addStrReq; it must run before the request is queued on
                    // the next line.
                    AddCart();
                    AppSingleton.getInstance(getActivity()).addToRequestQueue(addStrReq, REQUEST_TAG);
                }
            }
        });
        // Each star opens the same reviews screen for itemId; the star tapped is not passed on.
        for (int i = 0; i < starImg.length; i++) {
            starImg[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("itemId", itemId);
                    UserReviewFragment itemRev = new UserReviewFragment();
                    itemRev.setArguments(args);
                    FragmentTransaction tra = getActivity().getSupportFragmentManager().beginTransaction();
                    tra.replace(R.id.fragment_cont, itemRev);
                    tra.addToBackStack("UserReview4");
                    tra.commit();
                }
            });
        }
        linearComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle args = new Bundle();
                    args.putInt("itemId", itemId);
                    UserReviewFragment itemRev = new UserReviewFragment();
                    itemRev.setArguments(args);
                    FragmentTransaction tra = getActivity().getSupportFragmentManager().beginTransaction();
                    tra.replace(R.id.fragment_cont, itemRev);
                    tra.addToBackStack("UserReview4asd");
                    tra.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the add-to-cart POST for one unit of itemId for the signed-in customer, without
     * queuing it; setClick queues it. The same language substitution as in getItem is applied to
     * the URL.
     */
    public void AddCart() {
        urlAdd = addCartURl + "?customer_id=" + db.getUser().get("customer_id").toString() +
                "&product_id=" + itemId + "&qty=" + "1";
        Log.i(TAG, urlAdd);
        addStrReq = new StringRequest(Request.Method.POST,
                urlAdd.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new com.android.volley.Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject respo = new JSONObject(response);
                            // Success is signalled by the string "1" in the success field;
                            // anything else gives the failure toast.
                            if (respo.getString("success").equals("1")) {
                                try {
                                    // The wallet flag is saved only when the CatId argument is
                                    // "57"; a null CatId throws here and is caught without
                                    // affecting the cart update.
                                    if (CatId.equals("57")) {
                                        functions.saveWallet(getActivity(), true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // items_count from the reply becomes the activity's cart badge
                                // text.
                                cartCount.setText(respo.getString("items_count"));
                                pDialog.hide();
                                Toast.makeText(getActivity(), getString(R.string.success_msg), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                                pDialog.hide();
                            }
                            Log.i(TAG, response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();

            }
        });

    }

    /**
     * Attaches the wishlist handler. Each click opens its own progress dialog and builds and
     * queues a fresh request, so repeated taps send repeated requests.
     */
    public void addFave() {

        addFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog2.setTitleText(getString(R.string.loading_msg));
                try {
                    pDialog2.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // The URL is rebuilt on every click from the current customer id, so a sign-in
                // after the screen opened is picked up.
                url1 = addWishURL + "?customer_id="
                        + db.getUser().get("customer_id")
                        + "&product_id=" + itemId;
                addWishReq = new StringRequest(Request.Method.POST,
                        url1.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                        new com.android.volley.Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (!isAdded()) return;
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // The server's message is shown and the heart filled once the
                                    // reply parses as JSON; no success field is read.
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                    pDialog2.hide();
                                    addFavBtn.setImageResource(R.drawable.add_fav_img_fill);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        pDialog2.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });

                AppSingleton.getInstance(getActivity()).addToRequestQueue(addWishReq, REQUEST_TAG);
            }
        });
    }

    /**
     * Shows the countdown when CountTime is non-empty and starts it with the time left until that
     * moment. A null CountTime throws at equals, and an empty or badly formed one throws in
     * getTime; both cases hide the view in the catch.
     */
    void setCountDown() {
        try {


            //setting timer
            if (!CountTime.equals("")) {
                countDownItemReview.setVisibility(View.VISIBLE);
            } else {
                countDownItemReview.setVisibility(View.INVISIBLE);
            }
            List<String> timeDiff = getTime(CountTime + "");
            Log.i(TAG, timeDiff.toString());
            // Recombines getTime's parts into milliseconds: "1", "1", "1", "1" gives 86400000 +
            // 3600000 + 60000 + 1000 = 90061000.
            Long dayMillis = TimeUnit.DAYS.toMillis(Long.parseLong(timeDiff.get(0)));
            Long hourMillis = TimeUnit.HOURS.toMillis(Long.parseLong(timeDiff.get(1)));
            Long minuteMillis = TimeUnit.MINUTES.toMillis(Long.parseLong(timeDiff.get(2)));
            Long secondMillis = TimeUnit.SECONDS.toMillis(Long.parseLong(timeDiff.get(3)));

            Log.i(TAG, "" + TimeUnit.DAYS.toMillis(Long.parseLong(timeDiff.get(0))));
            Log.i(TAG, "" + TimeUnit.HOURS.toMillis(Long.parseLong(timeDiff.get(1))));
            Log.i(TAG, "" + TimeUnit.MINUTES.toMillis(Long.parseLong(timeDiff.get(2))));
            Log.i(TAG, "" + TimeUnit.SECONDS.toMillis(Long.parseLong(timeDiff.get(3))));
            Log.i(TAG, "" + (dayMillis + hourMillis + minuteMillis + secondMillis));
            // The total equals the time left cut to whole seconds; a deadline already passed gives
            // a negative value.
            countDownItemReview.start(dayMillis + hourMillis + minuteMillis + secondMillis);
        } catch (Exception e) {
            e.printStackTrace();

            countDownItemReview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns days, hours, minutes and seconds from now until time, as strings in that order.
     * Throws ParseException for text not matching the pattern, including an empty string.
     */
    List<String> getTime(String time) throws ParseException {

        List<String> dateStorage = new ArrayList<>();

        // SimpleDateFormat reads the timestamp in the device's default time zone.
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date currentTime = new Date();
        Date myTime = inputFormat.parse(time);
        Log.i(TAG, currentTime.toString() + " " + myTime.toString());

        // Example: 90061000 ms left gives secs 1, min 1, hrs 1 and days 1. Java's division
        // truncates toward zero, so a past time yields parts that are all zero or negative.
        long msec = myTime.getTime() - currentTime.getTime();
        long secs = msec / 1000 % 60;
        long min = msec / 60000 % 60;
        long hrs = msec / 3600000 % 24;
        long days = msec / 86400000;

        dateStorage.add(String.valueOf(days));
        dateStorage.add(String.valueOf(hrs));
        dateStorage.add(String.valueOf(min));
        dateStorage.add(String.valueOf(secs));


        return dateStorage;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Adds one text slide per gallery entry, captioned with its "Image n" key and scaled to fit.
     * It then sets the background-to-foreground transition, a 3000 ms duration per slide and a
     * hidden indicator.
     */
    void setSliderData() {

        for (String name : images.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(name)
                    .image(images.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The key is also stored under "extra" in each slide's bundle, available to a slider
            // click handler; onSliderClick is empty.
            textSliderView.getBundle()
                    .putString("extra", name);

            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setDuration(3000);
        mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        // Registers this fragment as the page listener; its three page callbacks are empty.
        mSlider.addOnPageChangeListener(this);
    }


    @Override
    public void onStop() {
        // Stops the slider's automatic paging while the fragment is not visible.
        mSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Empty; required by ViewPagerEx.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Empty; tapping a slide has no effect.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }
}
