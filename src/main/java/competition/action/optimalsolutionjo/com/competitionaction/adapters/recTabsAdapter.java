/*
 * Shows a list of tabsItem rows, each with a shortened title, a struck-through old price, a new
 * price with the currency label and a network image, and opens an item review screen when a row is
 * tapped. onBindViewHolder fills each tabsHelper from the data list at the same position. The tap
 * handler instead reads the item id from subMap at the holder's adapter position, so subMap needs
 * a list for every shown position with the id as its first string.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.tabsItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.CustomVolleyRequestQueue;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.List;
import java.util.Map;

public class recTabsAdapter extends RecyclerView.Adapter<recTabsAdapter.tabsHelper> {
    public static final String TAG = "RECADP";
    //objects
    private List<tabsItem> data;
    private Context cnx;
    private LayoutInflater inf;
    private int pos;
    private Map<Integer,List<String>> subMap;

    public recTabsAdapter(Context cnx,List<tabsItem> data,int pos,Map<Integer,List<String>> subMap){
        this.cnx=cnx;
        this.data=data;
        this.subMap=subMap;
        try{
            inf=LayoutInflater.from(this.cnx);}
        catch (Exception e){
            e.printStackTrace();
        }
        this.pos=pos;
    }


    @Override
    public tabsHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inf.inflate(R.layout.tabs_item,parent,false);
        return new tabsHelper(v);
    }


    @Override
    public void onBindViewHolder(tabsHelper holder, int position) {
        tabsItem item=data.get(position);

        // Titles over 20 characters become their first 13, two dots and their last 5, always 20
        // characters in all; a 25-character title keeps characters 0 to 12 and 20 to 24.
        if(item.getTitle().length()>20){
            holder.Title.setText(item.getTitle().substring(0,13)+".."+item.getTitle().substring(item.getTitle().length()-5));

        }else {
            holder.Title.setText(item.getTitle());
        }
        // An old price of two or more characters loses its last two before the currency label is
        // added, so "1500" shows as "15" plus the label. A shorter one, such as "0", is shown as is.
        if(item.getOldPrice().length()>1){
            holder.OldPrice.setText(item.getOldPrice()
                    .substring(0,item.getOldPrice().length()-2)+" "+cnx.getString(R.string.grid_price_currency));}else{
            holder.OldPrice.setText(item.getOldPrice());
        }
        // An old price of exactly "0" stays in the layout but is hidden, so the row keeps its
        // spacing. Any other value is shown, including one shortened above. Both branches set
        // visibility because a recycled holder may still carry an earlier row's state.
        if(item.getOldPrice().equals("0")){
            holder.OldPrice.setVisibility(View.INVISIBLE);
        }else{
            holder.OldPrice.setVisibility(View.VISIBLE);
        }
        // The strike-through flag is ORed into the existing flags, so setting it again on a
        // recycled holder changes nothing.
        holder.OldPrice.setPaintFlags(holder.OldPrice.getPaintFlags()
                |Paint.STRIKE_THRU_TEXT_FLAG);
        holder.NewPrice.setText(item.getNewPrice()+" "+cnx.getString(R.string.grid_price_currency));
        Log.i(TAG,item.getImgURl());

        // Glide fetches the image at the item's URL asynchronously and puts it into netImg.
        Glide.with(cnx).load(item.getImgURl()).into(holder.netImg);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class tabsHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        //objects
        private ImageLoader mImageLoader= CustomVolleyRequestQueue.getInstance(cnx).getImageLoader();
        //variables
        private TextView Title;
        private TextView OldPrice;
        private TextView NewPrice;
        private ImageView netImg;
        private View cont;

        public tabsHelper(View itemView) {
            super(itemView);
             //initialize views
            Title=itemView.findViewById(R.id.mTabsName);
            OldPrice=itemView.findViewById(R.id.mTabsOldPrice);
            NewPrice=itemView.findViewById(R.id.mTabsNewPrice);
            netImg=itemView.findViewById(R.id.mTabsImgNet);
            cont=itemView.findViewById(R.id.mTabsItemRoot);
            //set listener
            cont.setOnClickListener(this);
        }


        /**
         * Bundles the item id, parsed from the first string of subMap at this holder's adapter
         * position, together with the category id. It then swaps ItemReviewFragment into
         * fragment_cont and adds the step to the back stack, so Back returns to this list. Any
         * exception is printed and the screen stays as it is, for example a non-numeric id, a
         * missing map entry or a Context that is not a FragmentActivity.
         */
        @Override
        public void onClick(View view) {
            try{
                //set data bundle
                Bundle data=new Bundle();
                //put item id
                data.putInt("itemId", Integer.parseInt(subMap.get(getAdapterPosition()).get(0)));
                //put category id
                try{
                    // The category id has its own catch, so if it can't be read the review screen
                    // still opens, only without "CatId".
                    data.putString("CatId",functions.getCatId(cnx));
                }catch (Exception e) {
                    e.printStackTrace();
                }


                //ItemReview
                ItemReviewFragment itemReviewFragment=new ItemReviewFragment();
                //send data bundle
                itemReviewFragment.setArguments(data);
                //to fragment
                FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_cont, itemReviewFragment);
                transaction.addToBackStack("ItemReview2");
                transaction.commit();

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
