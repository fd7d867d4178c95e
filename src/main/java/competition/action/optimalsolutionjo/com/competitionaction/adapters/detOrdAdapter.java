/*
 * Lists order or wish-list products, each row showing a name, a price with currency strings and a
 * network image. When type is 1, each row's remove button is shown. Tapping it sends a POST to the
 * remove-wish endpoint for the stored customer and that row's product, with a progress dialog up
 * until the reply arrives. Tapping elsewhere in the row opens ItemReviewFragment for the product.
 * Both actions read the product id from element 0 of ordItemMap at the row's adapter position, so
 * that map must be keyed by list position.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.detItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class detOrdAdapter extends RecyclerView.Adapter<detOrdAdapter.detHelper>{
    private Context cnx;
    private LayoutInflater inf;
    public static final String TAG="READP";
    private List<detItem> data;
    private String url;
    /**
     * Set only in the constructor; 1 turns on the remove button, and any other value leaves it
     * hidden and inactive.
     */
    private int type;
    /**
     * A single dialog shared by all holders; each remove call overwrites it, and the callbacks
     * hide whichever dialog is stored when they run.
     */
    private SweetAlertDialog pDialog;
    private DBConHelper db;
    private StringRequest rmvReq;
    public static final String REQUEST_TAG="REMOVEWISH";
    private int pos;
    private TextView wishEmptyTxt;
    /**
     * Keyed by adapter position; element 0 of each list is the product id as a decimal string.
     */
    private Map<Integer, List<String>> ordItemMap;
    public void setWishEmptyTxt(TextView txt){this.wishEmptyTxt=txt;}
    final private String removeWishURL=constants.removeWishURL;
    public detOrdAdapter(Context cnx,List<detItem> data,Map<Integer,List<String>>ordItemMap,int type) {
        this.cnx=cnx;
        this.data=data;
        this.inf=LayoutInflater.from(this.cnx);
        // One DBConHelper per adapter, used here to read the stored user for the remove request.
        this.db=new DBConHelper(this.cnx);
        this.type=type;
        this.ordItemMap=ordItemMap;
    }

    @Override
    public detHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inf.inflate(R.layout.order_det_item,parent,false);
        return new detHelper(view);
    }

    @Override
    public void onBindViewHolder(detHelper holder, int position) {
        detItem temp=this.data.get(position);
        holder.Title.setText(temp.getName());
        // Example: a price of 12.5 gives the order_price string, a space, 12.5, a space, then the
        // currency string.
        holder.Price.setText(cnx.getString(R.string.order_price)+" "+temp.getPrice()+" "+cnx.getString(R.string.grid_price_currency));
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        holder.netImg.setImageUrl(temp.getImg(), mImageLoader);
        // Every row of one adapter takes the same branch, because type is fixed. The holder starts
        // INVISIBLE and is only ever switched to VISIBLE here.
        if(this.type==1){
            holder.removeBtn.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
    class detHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView Title,Price;
        private NetworkImageView netImg;
        private ImageButton removeBtn;
        private View cont;
        public detHelper(View item) {
            super(item);
            this.Title=item.findViewById(R.id.detItemName);
            this.Price=item.findViewById(R.id.detItemPrice);
            this.netImg=item.findViewById(R.id.detImgItem);
            this.removeBtn=item.findViewById(R.id.rmvItemOrd);
            // Hidden by default, so adapters whose type isn't 1 never show it.
            this.removeBtn.setVisibility(View.INVISIBLE);
            this.cont=item.findViewById(R.id.contOrdDet);
            this.cont.setOnClickListener(this);
            // Both views share this holder as listener; onClick tells them apart by view id.
            this.removeBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A remove-button click when type isn't 1 matches neither branch and does nothing.
            if(view.getId()==this.removeBtn.getId()&&type==1) {
                rmvWish();

            }else if(view.getId()==this.cont.getId()){
                Bundle args=new Bundle();
                // parseInt throws NumberFormatException if element 0 isn't a whole decimal number.
                args.putInt("itemId",Integer.parseInt(ordItemMap.get(getAdapterPosition()).get(0)));
                ItemReviewFragment obj=new ItemReviewFragment();
                obj.setArguments(args);
                FragmentTransaction transaction=((FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_cont,obj);
                transaction.addToBackStack("ItemReview");
                transaction.commit();
            }
        }
        void rmvWish(){
            // The query string carries customer_id from the stored user and the product id taken
            // from ordItemMap for this row.
            url=removeWishURL+"?customer_id="+db.getUser().get("customer_id")+"&product_id="+ordItemMap.get(getAdapterPosition()).get(0);
            // String.replace swaps each occurrence of "en" in the URL for the stored lang_name,
            // e.g. "ar", so the request addresses the current language.
            rmvReq=new StringRequest(Request.Method.POST, url.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject obj =new JSONObject(response);
                        // Only success == 1 switches the button to the unfilled icon. The button
                        // is then disabled.
                        if(obj.getInt("success")==1){
                            pDialog.hide();
                            removeBtn.setEnabled(false);
                            // setBackground needs API 16 (JELLY_BEAN); older devices use
                            // setBackgroundDrawable instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                removeBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(cnx.getResources(), R.drawable.wish_no_fill, null));
                            } else {
                                removeBtn.setBackground(ResourcesCompat.getDrawable(cnx.getResources(), R.drawable.wish_no_fill, null));
                            }

                        }else{
                            pDialog.hide();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        pDialog.hide();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors hide the dialog and show a long toast.
                    pDialog.hide();
                    Toast.makeText(cnx, cnx.getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            // The dialog is built after the request but before it is queued, so pDialog is already
            // set when a callback calls hide on it.
            pDialog=new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // The request runs on AppSingleton's queue under REQUEST_TAG; the callbacks above run
            // later, after this method has returned.
            AppSingleton.getInstance(cnx).addToRequestQueue(rmvReq,REQUEST_TAG);
        }

    }
}
