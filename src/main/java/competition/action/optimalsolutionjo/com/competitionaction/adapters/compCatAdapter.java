/*
 * Shows competition categories in a RecyclerView, one row per compCatItem with a title and a
 * network image, and opens a QuestionsFragment when a row is tapped. The constructor keeps the
 * list and three nested maps. The maps are only read on a tap: the row's adapter position is the
 * key into the question and answer maps, and the whole competition map is passed along. The new
 * fragment replaces the content of R.id.fragment_cont and is added to the back stack, so Back
 * returns to this list.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.QuestionsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.compCatItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class compCatAdapter extends RecyclerView.Adapter<compCatAdapter.compCatHelper> {
    private Context cnx;
    private LayoutInflater inf;
    public static final String TAG="RECADP";
    private List<compCatItem> data;
    private Map<Integer,List<String>>compMap;
    /**
     * Keyed by the row's adapter position, so keys must run 0 to n-1 in list order; onClick passes
     * on only the inner map for the tapped row.
     */
    private Map<Integer,Map<Integer,List<String>>>quesMap;
    /**
     * Keyed the same way as quesMap; each value is the nested map for one competition row.
     */
    private Map<Integer,Map<Integer,Map<Integer,List<String>>>>ansMap;

    public compCatAdapter(Context cnx,List<compCatItem>data,Map<Integer,List<String>>map,Map<Integer,Map<Integer,List<String>>>quesMap,Map<Integer,Map<Integer,Map<Integer,List<String>>>>ans) {
        this.cnx=cnx;
        this.data=data;
        this.inf=LayoutInflater.from(this.cnx);
        this.compMap=map;
        this.quesMap=quesMap;
        this.ansMap=ans;
    }

    @Override
    public compCatHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=this.inf.inflate(R.layout.comp_cat_item,parent,false);
        return new compCatHelper(view);
    }

    @Override
    public void onBindViewHolder(compCatHelper holder, int position) {
        compCatItem temp=this.data.get(position);
        holder.Title.setText(temp.getTitle());
        // The shared Volley ImageLoader from AppController; setImageUrl loads this row's URL
        // through it.
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        holder.Img.setImageUrl(temp.getImgUrl(), mImageLoader);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
    class compCatHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView Title;
        private NetworkImageView Img;
        private View cont;

        public compCatHelper(View itemView) {
            super(itemView);
            this.Title=itemView.findViewById(R.id.compTitle);
            this.Img=itemView.findViewById(R.id.compImg);
            this.cont=itemView.findViewById(R.id.compCatRoot);
            // Only the root container listens, so a tap anywhere on the row counts as one click.
            this.cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Bundle preBndl=new Bundle();
            // getAdapterPosition is read at click time rather than stored, because a recycled
            // holder may be bound to another row by then.
            preBndl.putInt("compId",getAdapterPosition());
            // The cast needs the stored map to be a Serializable implementation such as HashMap;
            // otherwise this line throws ClassCastException.
            preBndl.putSerializable("compDet",(Serializable)quesMap.get(getAdapterPosition()));
            preBndl.putSerializable("compData",(Serializable)compMap);
            Log.i(TAG,"det q"+String.valueOf(quesMap));
            Log.i(TAG,"ans q"+String.valueOf(ansMap.get(getAdapterPosition())));
            preBndl.putSerializable("compQus",(Serializable)ansMap.get(getAdapterPosition()));
            QuestionsFragment obj=new QuestionsFragment();
            obj.setArguments(preBndl);
            // The context given to the constructor must be a FragmentActivity, or this cast throws
            // ClassCastException.
            FragmentTransaction trans=((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fragment_cont,obj);
            trans.addToBackStack("Questions");
            trans.commit();
        }
    }
}
