/*
 * Shows offers as RecyclerView cards, each with a title, a description, old and new prices with
 * the currency string, and an image loaded by Glide. When the stored language is Arabic, the
 * slanted label switches to mode 0. A tap opens ItemReviewFragment with the item's id and its time
 * string as arguments, replacing the content container and adding to the back stack.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haozhang.lib.SlantedTextView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.horizItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.List;

public class horizOfferAdapter extends RecyclerView.Adapter<horizOfferAdapter.horizHelper> {
    private Context cnx;
    private LayoutInflater inf;
    private List<horizItem> data;

    public horizOfferAdapter(Context cnx, List<horizItem> data) {
        this.cnx = cnx;
        this.data = data;
        // If LayoutInflater.from throws, the stack trace is printed and inf stays null.
        try {
            this.inf = LayoutInflater.from(this.cnx);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public horizHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any exception while inflating or building the holder is printed, and null is returned in
        // place of a holder.
        try {
            View view = this.inf.inflate(R.layout.horiz_item, parent, false);
            return new horizHelper(view);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(horizHelper holder, int position) {
        horizItem item=this.data.get(position);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        holder.oldPrice.setText(item.getOldPrice() + " " + this.cnx.getString(R.string.grid_price_currency));
        holder.newPrice.setText(item.getNewPrice() + " " + this.cnx.getString(R.string.grid_price_currency));
        AppController.getInstance().getImageLoader();
        // A DBConHelper is created on every bind to read lang_name; only "ar" changes the mode,
        // and other languages keep the layout's setting.
        if(new DBConHelper(this.cnx).getLang().get("lang_name").equals("ar")){
            holder.horizSlanted.setMode(0);
        }
        // Glide.with(context) ties the load to that context; into() on a recycled ImageView
        // replaces the load started for its earlier row.
        Glide.with(this.cnx).load(item.getImg()).into( holder.img);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
    class horizHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView title,desc,oldPrice,newPrice;
        private ImageView img;
        private SlantedTextView horizSlanted;
        private View cont;
        public horizHelper(View item) {
            super(item);
            this.title=item.findViewById(R.id.horizTitle);
            this.desc=item.findViewById(R.id.descHoriz);
            this.oldPrice=item.findViewById(R.id.oldPriceHoriz);
            this.newPrice=item.findViewById(R.id.newPriceHoriz);
            this.img=item.findViewById(R.id.horzImage);
            this.horizSlanted=item.findViewById(R.id.horizSlanted);
            this.cont=item.findViewById(R.id.horizRootItem);
            this.cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Bundle args=new Bundle();
            // getItemId gives a string; parseInt needs a whole decimal number or it throws
            // NumberFormatException.
            args.putInt("itemId",Integer.parseInt(data.get(getAdapterPosition()).getItemId()));
            // The item's time string goes unchanged to the review screen under the key CountTime.
            args.putString("CountTime",data.get(getAdapterPosition()).getTime());
            ItemReviewFragment obj=new ItemReviewFragment();
            obj.setArguments(args);
            // Works only when the constructor's context is a FragmentActivity; otherwise the cast
            // throws ClassCastException.
            FragmentTransaction transaction=((FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_cont,obj);
            transaction.addToBackStack("ItemReview");
            transaction.commit();
        }
    }
}
