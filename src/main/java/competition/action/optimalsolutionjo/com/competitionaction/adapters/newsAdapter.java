/*
 * Shows news entries from a SparseArray in a RecyclerView, each row with a title, a Glide-loaded
 * image and an arrow turned 180 degrees when the stored language name is "ar". A tap opens
 * NewsDetailsFragment with the tapped entry as a parcelable argument, replacing the fragment in
 * fragment_cont and adding the step to the back stack. Construction, view creation and binding
 * each run inside a try/catch that prints the stack trace and carries on.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.NewsDetailsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.newsItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

public class newsAdapter extends RecyclerView.Adapter<newsAdapter.recHelper> {

    /**
     * Rows read this array with get(position), which looks up a key, not an index. The keys must
     * therefore run from 0 to size() - 1; a missing key gives null for that row.
     */
    private SparseArray<newsItem> data;
    private Context cnx;
    private LayoutInflater inf;

    public newsAdapter(Context cnx, SparseArray<newsItem> data) {
        this.cnx = cnx;
        this.data = data;
        try {
            this.inf = LayoutInflater.from(this.cnx);
        }catch (Exception e){e.printStackTrace();}
    }
    
    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = inf.inflate(R.layout.news_item, parent, false);
            return new recHelper(itemView);
        }catch (Exception e){e.printStackTrace();}
        // Reached only when inflating the row or building its holder threw.
        return null;
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        try {
            newsItem curr = data.get(position);

            holder.newsTitle.setText(curr.getTitle());

            // A new DBConHelper is made on every bind to read the stored language map. When
            // lang_name is not "ar", the arrow's rotation is left as it was.
            if (new DBConHelper(this.cnx).getLang().get("lang_name").equals("ar")) {

                holder.arrowImage.setRotation(180);
            }

            // Glide clears any earlier request on this ImageView before loading, so a recycled row
            // does not show the previous row's image.
            Glide.with(this.cnx).load(curr.getImage()).into(holder.newsImage);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView newsImage, arrowImage;
        private TextView newsTitle;
        private View newsRoot;

        public recHelper(View itemView) {
            super(itemView);

            newsImage = itemView.findViewById(R.id.newsImage);
            arrowImage = itemView.findViewById(R.id.arrowImage);
            newsTitle = itemView.findViewById(R.id.newsTitle);
            newsRoot = itemView.findViewById(R.id.newsRoot);

            newsRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // With no adapter position, getAdapterPosition gives -1. SparseArray.get(-1) then
            // yields null unless that key exists, and the fragment receives that null.
            bundle.putParcelable("newsData", data.get(getAdapterPosition()));

            NewsDetailsFragment nextFrag = new NewsDetailsFragment();
            nextFrag.setArguments(bundle);
            FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_cont, nextFrag);
            transaction.addToBackStack("ItemAucReview");

            transaction.commit();
        }
    }
}
