/*
 * Binds listing rows from several collections read by row position: data gives title, price and
 * image, isFave gives the heart state, usedData gives a list of strings per row, and itemId and
 * sMap give product ids. Each Helper handles taps on four of its views. The heart posts the
 * product to the wish list through addFave, comment opens UserReviewFragment, call dials the
 * number stored at bind time, and root opens ItemReviewFragment. The screen changes cast the
 * Context to FragmentActivity, and every collection is expected to have an entry for each position
 * in data.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.UserReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.tabsItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class usedAdapter extends RecyclerView.Adapter<usedAdapter.Helper> {
    public static final String TAG="RECADP";
    private List<tabsItem> data;
    private Map<Integer,List<String>> sMap;
    private Context cnx;
    private LayoutInflater inf;
    private ImageLoader imgLoad;
    private int pos;
    private List<String> itemId;
    private List<String> isFave;
    private String tabTitle;
    private SparseArray<ArrayList<String>> usedData;

    /**
     * isFave, itemId and usedData are read by the same position as data, so their order has to
     * match data's order; sMap is keyed by that position as well.
     */
    public usedAdapter(Context cnx,List<tabsItem> data,Map<Integer,List<String>> sMap,int pos,List<String> itemId,List<String> isFave,String tabTitle,SparseArray<ArrayList<String>> usedData){
        this.cnx=cnx;
        this.data=data;
        this.sMap=sMap;
        this.itemId=itemId;
        this.isFave=isFave;
        this.tabTitle=tabTitle;
        this.usedData=usedData;
        try{inf=LayoutInflater.from(cnx);}catch (Exception e) {
            e.printStackTrace();
        }
        imgLoad= AppController.getInstance().getImageLoader();
        this.pos=pos;
    }


    @Override
    public Helper onCreateViewHolder(ViewGroup parent, int viewType) {
        try{
            //inflate layout
            View v=inf.inflate(R.layout.used_item,parent,false);
            //made view helper
            return new Helper(v);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onBindViewHolder(Helper holder, int position) {
        // Every value below is set in its own try, so a failure on one value, such as a short
        // usedData list, is printed and the rest of the row is still filled. The outer catch
        // covers getting the item itself.
        try{
            //log sMap data for testing
            Log.i(TAG,"sDataMap="+sMap.toString());

            tabsItem item=data.get(position);

            //set title
            try{
                // Titles over 20 characters become their first 13, two dots and their last 5,
                // always 20 characters in total.
                if(item.getTitle().length()>20){
                    holder.usedTitle.setText(item.getTitle().substring(0,13)+".."+item.getTitle().substring(item.getTitle().length()-5));
                }
                else{
                    holder.usedTitle.setText(item.getTitle());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set price
            try{
                holder.usedPrice.setText(item.getNewPrice()+" "+cnx.getString(R.string.grid_price_currency));
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set fave
            // a new row's heart can be tapped again, whatever an earlier row in this holder did
            holder.isHart=true;
            try{
                // A value of "1" in isFave shows the filled heart and any other value the empty
                // one. Both branches set the icon because holders are reused across rows.
                if(isFave.get(position).equals("1") ){
                    holder.usedHart.setImageResource(R.drawable.filled_hart);
                }else{
                    holder.usedHart.setImageResource(R.drawable.heart_ico);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set image
            try{
                Log.i("IMAGEUR",item.getImgURl());
                Glide.with(cnx).load(item.getImgURl()).into(holder.usedImg);
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set sub title
            try{
                // Every row shows the same tab title under its own title.
                holder.usedSube.setText(tabTitle);
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set place
            try{
                // Index 3 of the row's usedData list fills usedPlace, and the text "null" is shown
                // as empty.
                if(usedData.get(position).get(3).equals(null)|| usedData.get(position).get(3).equals("null")){
                    holder.usedPlace.setText("");
                }
                else{
                    holder.usedPlace.setText(usedData.get(position).get(3));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // Index 4 is appended after a bar, so with "A" at index 3 and "B" at index 4 the
                // view reads "A | B", and with "null" at index 3 it reads " | B".
                holder.usedPlace.append(" | "+usedData.get(position).get(4));
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set images count
            try{
                // Index 1 of the row's usedData list fills the image count.
                holder.usedImgCount.setText(usedData.get(position).get(1));
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set comments count
            try{
                // Index 0 is the comment count, shown in both usedImgCmntCount and usedCmntCount.
                holder.usedImgCmntCount.setText(usedData.get(position).get(0));
                holder.usedCmntCount.setText(usedData.get(position).get(0));
            }catch (Exception e) {
                e.printStackTrace();
            }

            //set phone number
            try{
                // Index 2 is kept on the holder as the phone number, so the call and root taps use
                // the value from the latest bind rather than a lookup at tap time.
                holder.mobNum=usedData.get(position).get(2);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // If reading the list throws, the count falls back to 0 and the list shows no rows.
        try{
            return data.size();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * One holder per visible row; it keeps the row's views, the bound phone number and the isHart
     * flag, and is itself the click listener for four of those views.
     */
    class Helper extends RecyclerView.ViewHolder implements View.OnClickListener{
        //Variables
        private TextView usedTitle;
        private TextView usedSube;
        private TextView usedPlace;
        private TextView usedPrice;
        private TextView usedImgCmntCount;
        private TextView usedCmntCount;
        private String mobNum;
        private TextView usedImgCount;
        private LinearLayout usedComment;
        private LinearLayout usedCall;
        private ImageView usedImg;
        private ImageView usedHart;
        private View usedRootItem;
        private boolean isHart;

        public Helper(View itemView) {
            super(itemView);
            //initialize views
            usedTitle=itemView.findViewById(R.id.usedTitle);
            usedSube=itemView.findViewById(R.id.usedSube);
            usedPlace=itemView.findViewById(R.id.usedPlace);
            usedPrice=itemView.findViewById(R.id.usedPrice);
            usedImgCmntCount=itemView.findViewById(R.id.usedImgCmntCount);
            usedCmntCount=itemView.findViewById(R.id.usedCmntCount);
            usedImgCount=itemView.findViewById(R.id.usedImgCount);
            usedCall=itemView.findViewById(R.id.usedCall);
            usedComment=itemView.findViewById(R.id.usedComment);
            usedImg=itemView.findViewById(R.id.usedImg);
            usedHart=itemView.findViewById(R.id.usedHart);
            usedRootItem=itemView.findViewById(R.id.usedRootItem);

            //set listener
            usedHart.setOnClickListener(this);
            usedRootItem.setOnClickListener(this);
            usedComment.setOnClickListener(this);
            usedCall.setOnClickListener(this);

            // isHart is set here, at each bind and in onClick. After a heart tap it is false, so
            // later heart taps on this row do nothing until it is bound again.
            isHart=true;
        }


        /**
         * Heart and comment are tested as one if/else-if chain, while call and root each have a
         * separate test. Every test compares the tapped view's id with the id of one of this
         * holder's views.
         */
        @Override
        public void onClick(View view) {
            //check if pressed heart
            if(view.getId()== usedHart.getId()){
                //check id heart was active
                if(isHart==true){
                    // The flag is cleared before anything else, so a second tap while the request
                    // runs sends nothing. The heart is shown filled before the server answers.
                    try{
                        isHart=false;
                        //change heart icon
                        usedHart.setImageResource(R.drawable.filled_hart);
                        //start add fave logic
                        addFave(getAdapterPosition());
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }//check if pressed comment
            else if(view.getId()== usedComment.getId()){
                // The comment screen takes its id from itemId, while the root tap takes it from
                // sMap; both read getAdapterPosition at tap time.
                try{
                    //set data bundle
                    Bundle bundle=new Bundle();
                    //put item id
                    bundle.putInt("itemId",Integer.parseInt(itemId.get(getAdapterPosition())));

                    //get user review fragment
                    UserReviewFragment userReviewFragment=new UserReviewFragment();
                    //set bundle into fragment
                    userReviewFragment.setArguments(bundle);
                    //to fragment
                    FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, userReviewFragment);
                    transaction.addToBackStack("UserReview4asd");
                    transaction.commit();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //check if pressed call
            if(view.getId()== usedCall.getId()){
                // The literal text "null" counts as no number and shows the not-available message.
                // A Java null makes the equals call throw, which the catch prints without a call
                // or a message.
                try{
                    //check if null or available
                    if(!mobNum.equals(null) && !mobNum.equals("null")){
                        //send call
                        functions.sendCall(cnx,mobNum);
                    }
                    else{
                        //if phone number was not available
                        Toast.makeText(cnx,R.string.sorr_notav,Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }

            //check if pressed root
            if(view.getId()== usedRootItem.getId()){
                // The review screen gets the id from the first string of sMap at this position and
                // the bound phone number under "mobNum". Only a NumberFormatException from parsing
                // the id is caught here; other exceptions leave onClick.
                try{
                    //set data bundle
                    Bundle data=new Bundle();
                    //put item id
                    data.putInt("itemId", Integer.parseInt(sMap.get(getAdapterPosition()).get(0)));
                    //put mobile number
                    data.putString("mobNum",mobNum);

                    //get fragment
                    ItemReviewFragment itemReviewFragment=new ItemReviewFragment();
                    //set bundle into fragment
                    itemReviewFragment.setArguments(data);
                    //to fragment
                    FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, itemReviewFragment);
                    transaction.addToBackStack("ItemReview423");
                    transaction.commit();

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*Methods*/
    //method to add fave item
    public void addFave(int pos){
        // Sends a POST that adds the product at itemId[pos] to the wish list of the user stored in
        // DBConHelper, with a progress dialog shown until the reply or error arrives. The language
        // name from DBConHelper replaces the "en" text in the link before sending. The pos used
        // here is the parameter, which hides the pos field.
        try{
            //set db
            final DBConHelper db=new DBConHelper(cnx);
            //set pDialog
            final SweetAlertDialog pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            //show pDialog
            try {pDialog.show();}catch (Exception e) {e.printStackTrace();}
            //link
            String fetchLink="https://shop.example/index.php/en/appdata/index/addwishlist?customer_id="+db.getUser().get("customer_id")+"&product_id="+itemId.get(pos);
            //check lang
            fetchLink=fetchLink.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString());
            //send req
            StringRequest req=new StringRequest(Request.Method.POST, fetchLink, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is parsed as JSON and its "message" string is shown as a toast,
                    // after which the dialog is hidden.
                    try{
                        //parse response to json
                        JSONObject jObj=new JSONObject(response);
                        //show msg
                        Toast.makeText(cnx,jObj.getString("message"),Toast.LENGTH_LONG).show();

                        //dismiss dialog
                        pDialog.hide();
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, such as a timeout or an error status, ends up here.
                    pDialog.hide();
                    Toast.makeText(cnx,cnx.getString(R.string.neterr_msg),Toast.LENGTH_LONG).show();
                    // nothing was saved: the row is bound again, with its heart as it was
                    notifyItemChanged(pos);
                }
            });
            //add to queue
            AppSingleton.getInstance(cnx).addToRequestQueue(req,"REQDFAS");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
