/*
 * Shows the cart lines in a RecyclerView and lets each row raise its quantity, lower it or delete
 * the line through POST requests queued on AppSingleton under REQUEST_TAG. Each recHelper builds a
 * URL from the customer_id that DBConHelper returns, the bound item's product id and quote id,
 * shows a progress SweetAlertDialog, and only when the JSON "success" field is "1" updates the
 * count box, the shared data list and the price text. updatePrice treats a cartItem's price as the
 * line total and rescales it to the new count. The Context must be an Activity holding the
 * cart_count and checkOut views, and setCartEmptyTxt must have been called before a deletion
 * empties the list, since that path shows the view.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.cartItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class recCartAdapter extends RecyclerView.Adapter<recCartAdapter.recHelper> {
    public static final String TAG="CARTADAPTER";
    public static final String REQUEST_TAG = "RECCARTADAPTER";
    private TextView cartEmptyTxt;
    private List<cartItem> data;
    private ImageLoader imgLoad;
    private LayoutInflater inf;
    private Context cnx;
    /**
     * Base URLs from constants: removeItem appends its query to removeItemURL, addQnt to
     * addCartURl and rmvQnt to rmvCartURL; the last built URL of each kind is kept in removeUrl,
     * addUrl and rmvUrl.
     */
    private String removeItemURL =constants.removeCartURL;
    private String addCartURl=constants.addCartURL;
    private String rmvCartURL=constants.rmvCartURL;
    private String removeUrl,addUrl,rmvUrl;
    private StringRequest removeReq,addReq;
    /**
     * One dialog field is shared by every holder: each request replaces it, and its callback hides
     * whichever dialog the field holds when the response arrives.
     */
    private SweetAlertDialog pDialog;
    private DBConHelper db;
    private Map<Integer, List<String>> cartMap;
    public recCartAdapter(Context cnx, List<cartItem>data,Map<Integer, List<String>> cartMap){
        this.cnx=cnx;
        this.data=data;
        this.cartMap=cartMap;
        imgLoad= AppController.getInstance().getImageLoader();
        // If the inflater cannot be obtained, inf stays null and onCreateViewHolder catches the
        // failure and returns null.
        try{
            inf=LayoutInflater.from(this.cnx);
        }catch (Exception e){
            e.printStackTrace();
        }
        db=new DBConHelper(this.cnx);
    }

    public void setCartEmptyTxt(TextView cartEmptyTxt) {
        this.cartEmptyTxt = cartEmptyTxt;
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        try {
            v = inf.inflate(R.layout.cart_item, parent, false);
            return new recHelper(v);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        // Get current position item
        // bind the data with ViewHolder elements

        cartItem item=data.get(position);
        // getCount returns the quantity as a String, which the click handlers later parse with
        // Integer.parseInt.
        holder.countED.setText(item.getCount());
        // a deleted row's holder was hidden, and it may come back for another item
        holder.cont.setVisibility(View.VISIBLE);
        Glide.with(cnx).load(item.getImgUrl()).into(holder.netImg);
        Log.i(TAG,"ImgUrl"+item.getImgUrl());
        // itemId is sent as product_id, and itemIdRmv as quote_id, by the request methods below.
        holder.itemId=item.getId();
        holder.itemIdRmv=item.getRmvId();
        holder.cartItemName.setText(item.getName());
        // The text is the order_price label, the stored line total as it came from the item, and
        // the currency label; updatePrice later rewrites it with the total truncated to an int.
        holder.cartItemPrice.setText(cnx.getString(R.string.order_price)+" "+item.getPrice()+" "+cnx.getString(R.string.grid_price_currency));
    }

    //Inner Class to initialize the views in recycle view row
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView netImg;
        private EditText countED;
        private Button addQty,rmvQty,checkOut;
        private String itemId,itemIdRmv;
        private ImageButton removeBtn;
        private TextView cartItemName,cartItemPrice,countTv;
        private View cont;
        private Double oldPrice,itemPrice,total;
        /**
         * Set by onClick, 1 for the add button and 0 for decrease or delete; updatePrice branches
         * on this field, not on its own argument.
         */
        private int tp;
        private Double count;


        public recHelper(View view){
            super(view);
            netImg=view.findViewById(R.id.cartImgItem);
            countED=view.findViewById(R.id.cartCount);
            addQty=view.findViewById(R.id.addQtyBtn);
            rmvQty=view.findViewById(R.id.rmvQtyBtn);
            removeBtn=view.findViewById(R.id.rmvItemCart);
            cartItemName=view.findViewById(R.id.cartItemName);
            cartItemPrice=view.findViewById(R.id.cartItemPrice);
            // These two views are looked up in the hosting Activity, not in the row, so every
            // holder refers to the same cart counter and checkout button.
            countTv=((Activity)cnx).findViewById(R.id.cart_count);
            cont=view.findViewById(R.id.cart_item_root);
            checkOut=((Activity)cnx).findViewById(R.id.checkOut);
            // Checkout visibility is set here from the list size when a holder is created, and set
            // again after each delete response.
            if (data.size()==0){
                checkOut.setVisibility(View.INVISIBLE);
            }else{
                checkOut.setVisibility(View.VISIBLE);
            }
            addQty.setOnClickListener(this);
            rmvQty.setOnClickListener(this);
            removeBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            if(v.getId()==R.id.addQtyBtn){
                tp=1;
                Log.i(TAG,"ADD btn");
                addQnt(1,0);
            }else if (v.getId()==R.id.rmvQtyBtn) {
                tp=0;
                Log.i(TAG, "RMV btn");
                // A count of 1 deletes the whole line instead of sending a quantity of 0; for a
                // count of "3", rmvQnt(2) is called.
                if (Integer.parseInt(countED.getText().toString())==1){
                    removeItem(0);
                }else {
                    rmvQnt(Integer.parseInt(countED.getText().toString()) - 1);
                }
                // Reads the count from the data list, which still holds the value from before the
                // pending request completes.
                Log.i(TAG,"count "+Integer.parseInt(data.get(getAdapterPosition()).getCount()));
            }else if (v.getId()==R.id.rmvItemCart){
                tp=0;
                Log.i(TAG,"REMOVE btn");
                removeItem(0);
            }
        }
        /**
         * Removes the item only from the local list, with no server request, then posts a full
         * refresh plus the removal and range notifications.
         */
        public void removeAt(int pos){
            // Removes the item locally and refreshes the list
            Log.i(TAG,data.get(pos).toString());
            data.remove(pos);
            notifyDataSetChanged();
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, data.size());
        }
        public void addQnt(int qty,int tp){
            // qty is sent as an increment here: the add button always calls addQnt(1, 0), so one
            // unit is added per tap.
            addUrl=addCartURl+"?customer_id="+db.getUser().get("customer_id").toString()+"&product_id="+itemId+"&qty="+Integer.toString(qty);
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Every occurrence of "en" in the URL is replaced with the lang_name stored in
            // DBConHelper before the request is built.
            addReq=new StringRequest(Request.Method.POST, addUrl.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Toast toast;
                    try {
                        JSONObject obj=new JSONObject(s);
                        if (obj.getString("success").equals("1")){
                            // The tp parameter shadows the field: 0, passed by the add button,
                            // raises the shown count by one, and 1, passed by removeItem when mode
                            // is not 0, lowers it.
                            if (tp==0){
                                countED.setText(""+(Integer.parseInt(countED.getText().toString())+1));
                            }else{
                                countED.setText(""+(Integer.parseInt(countED.getText().toString())-1));
                            }

                            pDialog.hide();
                            // The argument is ignored by updatePrice; the new price follows the
                            // field tp that onClick set.
                            updatePrice(tp);
                            toast = Toast.makeText(cnx, cnx.getString(R.string.success_msg), Toast.LENGTH_LONG);

                        }else{
                            pDialog.hide();
                            toast = Toast.makeText(cnx, cnx.getString(R.string.fail_msg), Toast.LENGTH_LONG);
                        }
                        toast.show();
                        Log.i(TAG,s);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is closed and the count, list and price stay
                    // unchanged.
                    pDialog.hide();
                }
            });
            AppSingleton.getInstance(cnx).addToRequestQueue(addReq, REQUEST_TAG);

        }
        /**
         * qty is the new total quantity, the current count minus one. The quote id is the bound
         * item's, as for deletion.
         */
        public void rmvQnt(int qty){
            rmvUrl=rmvCartURL+"?customer_id="+db.getUser().get("customer_id").toString()+"&product_id="+itemId+"&qty="+Integer.toString(qty)+"&quote_id="+itemIdRmv;
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // The request is stored in addReq, the same field addQnt uses.
            addReq=new StringRequest(Request.Method.POST, rmvUrl.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Toast toast;
                    try {
                        JSONObject obj=new JSONObject(s);
                        if (obj.getString("success").equals("1")){

                            // The shown count drops by one, matching the qty sent, which was
                            // already the current count minus one.
                            countED.setText(""+(Integer.parseInt(countED.getText().toString())-1));
                            pDialog.hide();
                            // The field tp is 0 on this path, so updatePrice lowers the count.
                            updatePrice(1);
                            toast = Toast.makeText(cnx, cnx.getString(R.string.success_msg), Toast.LENGTH_LONG);

                        }else{
                            pDialog.hide();
                            toast = Toast.makeText(cnx, cnx.getString(R.string.fail_msg), Toast.LENGTH_LONG);
                        }
                        toast.show();
                        Log.i(TAG,s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                }
            });

            AppSingleton.getInstance(cnx).addToRequestQueue(addReq, REQUEST_TAG);

        }
        public void removeItem(int mode){
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Deletion identifies the line only by customer_id and quote_id; no product id is
            // sent.
            removeUrl=removeItemURL+"?customer_id="+db.getUser().get("customer_id").toString()+"&quote_id="+itemIdRmv;
            Log.i(TAG,removeUrl);
            removeReq=new StringRequest(Request.Method.POST, removeUrl.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Toast toast;
                    try {
                        JSONObject obj=new JSONObject(s);
                        if (obj.getString("success").equals("1")){
                            // Both click paths pass mode 0, which drops the row outright.
                            if (mode==0){
                                cont.setVisibility(View.GONE);
                                // The row is removed from the shared list and the adapter is told
                                // about the removal, so later positions shift down.
                                data.remove(getAdapterPosition());
                                notifyItemRemoved(getAdapterPosition());
                                notifyItemRangeChanged(getAdapterPosition(), data.size());

                                Log.i(TAG,"pos "+getAdapterPosition());
                                // The Activity's cart counter is decremented unless it already
                                // reads "0", so it never goes negative.
                                if (!countTv.getText().toString().equals("0")) {
                                    countTv.setText("" + (Integer.parseInt(countTv.getText().toString()) - 1));
                                }
                                pDialog.hide();
                                try {
                                    // Deleting a line whose name contains "Wallet Credit" calls
                                    // functions.saveWallet(cnx, false) when functions.isWallet
                                    // reports true; any exception from this is caught so the rest
                                    // of the success path still runs.
                                    if (cartItemName.getText().toString().contains("Wallet Credit")) {
                                        if (functions.isWallet(cnx)) {
                                            functions.saveWallet(cnx, false);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // When the last line is deleted, the empty-cart text supplied
                                // through setCartEmptyTxt is shown.
                                if (data.size()==0){
                                    cartEmptyTxt.setVisibility(View.VISIBLE);
                                }
                                toast = Toast.makeText(cnx, cnx.getString(R.string.success_msg), Toast.LENGTH_LONG);
                                toast.show();
                            }else {
                                // When mode is not 0, a line with a count other than 1 is reduced
                                // by one through addQnt with tp 1 instead of being dropped; a
                                // count of 1 is removed as in mode 0.
                                if ((Integer.parseInt(data.get(getAdapterPosition()).getCount()) != 1)) {
                                    pDialog.hide();
                                    addQnt((Integer.parseInt(data.get(getAdapterPosition()).getCount()) - 1), 1);

                                } else {
                                    cont.setVisibility(View.GONE);
                                    data.remove(getAdapterPosition());
                                    notifyItemRemoved(getAdapterPosition());
                                    notifyItemRangeChanged(getAdapterPosition(), data.size());

                                    Log.i(TAG, "pos " + getAdapterPosition());
                                    if (!countTv.getText().toString().equals("0")) {
                                        countTv.setText("" + (Integer.parseInt(countTv.getText().toString()) - 1));
                                    }
                                    pDialog.hide();
                                    Log.i(TAG, " size  " + data.size());
                                    toast = Toast.makeText(cnx, cnx.getString(R.string.success_msg), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                        else{
                            pDialog.hide();
                            // A failed deletion shows done_msg rather than fail_msg, and the list
                            // is left as it was.
                            toast = Toast.makeText(cnx, cnx.getString(R.string.done_msg), Toast.LENGTH_LONG);
                            toast.show();
                        }
                        Log.i(TAG,s);
                        // Runs after both success and failure, so the checkout button tracks the
                        // list size after every delete response.
                        if (data.size()==0){
                            checkOut.setVisibility(View.INVISIBLE);
                        }else{
                            checkOut.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                }
            });

            AppSingleton.getInstance(cnx).addToRequestQueue(removeReq, REQUEST_TAG);

        }
        public void updatePrice(int i){
            // Unit price is derived from the stored line total: for price "30" and count "3" with
            // tp 1, itemPrice is 10.0, count becomes 4.0 and total 40.0.
            oldPrice=Double.parseDouble(data.get(getAdapterPosition()).getPrice());
            count=Double.parseDouble(data.get(getAdapterPosition()).getCount());
            Log.i(TAG,"calc count="+count);
            if(tp==1){
                itemPrice=oldPrice/count;
                count=count+1;
            }else{
                itemPrice=oldPrice/count;
                count=count-1;
            }


            total=itemPrice*count;
            // The count is stored back as an int string ("4"), while the price keeps its Double
            // form ("40.0"), which the next call parses again.
            data.get(getAdapterPosition()).setCount(""+count.intValue());
            data.get(getAdapterPosition()).setPrice(""+total);
            Log.i(TAG,"calc oldPrice="+oldPrice);
            Log.i(TAG,"calc itemPrice="+itemPrice);
            Log.i(TAG,"calc count="+count);
            Log.i(TAG,"calc total="+total);
            // The shown total is truncated with intValue, so 39.9 is displayed as 39.
            cartItemPrice.setText(cnx.getString(R.string.order_price)+" "+total.intValue()+" "+cnx.getString(R.string.grid_price_currency));
        }

    }
    @Override
    public int getItemCount(){

        // The size of the shared list, which removeItem and removeAt shrink in place.
        return data.size();
    }
}
