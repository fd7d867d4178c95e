/*
 * Lists categories in a RecyclerView, showing each one's name and image loaded with Glide, and on
 * a tap replaces R.id.fragment_cont with a TabsFragment added to the back stack. gridDataMap and
 * gridMap are keyed by adapter position. Each tap chooses one of two bundles: one built from that
 * row's gridMap entry alone, or the whole gridDataMap together with the row's position. The
 * Context must be a FragmentActivity, since the fragment transaction is started from its support
 * fragment manager.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.TabsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.gridCatItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class recCatAdapter extends RecyclerView.Adapter<recCatAdapter.recHelper> {
    private List<gridCatItem> data;
    private LayoutInflater inf;
    public static final String TAG = "RECCATA";
    private Context cnx;
    /**
     * Per category position, a map of inner lists; onClick checks the first string of the list at
     * key 0 for the text "null".
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    /**
     * Per category position, a list whose first three strings are copied into a one-entry map when
     * the category's gridDataMap entry starts with "null".
     */
    private Map<Integer, List<String>> gridMap;
    public recCatAdapter(Context cnx, List<gridCatItem>data, Map<Integer,
                                Map<Integer, List<String>>> gridDataMap, Map<Integer, List<String>> gridMap){
        this.cnx=cnx;
        this.data=data;
        try{
            inf=LayoutInflater.from(this.cnx);
        }catch (Exception e){
            e.printStackTrace();
        }
        this.gridDataMap=gridDataMap;
        this.gridMap=gridMap;

    }
    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // inf is null if LayoutInflater.from threw in the constructor, and this call would then
        // fail.
        v = inf.inflate(R.layout.cat_main, parent, false);
        return new recHelper(v);
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        // Get current position item
        // bind the data with ViewHolder elements
        gridCatItem item=data.get(position);
        holder.name.setText(item.getName());
        Log.i(TAG,"item.getUrl()"+item.getUrl());
        // Glide loads the image asynchronously into the row's ImageView each time the row is
        // bound.
        Glide.with(cnx).load(item.getUrl()).into(holder.img);
    }

    //Inner Class to initialize the views in recycle view row
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView img;
        private View cont;
        public recHelper(View view){
            super(view);
            name=view.findViewById(R.id.mGridCatName);
            img=view.findViewById(R.id.mCatImgItem);
            cont=view.findViewById(R.id.mCatRootItem);
            // The whole row root receives the click, not just the image or name.
            cont.setOnClickListener(this);
        }
        @Override
        public void onClick(View v){
            // go to the next fragment
            if(gridDataMap.get(getAdapterPosition()).get(0).get(0).equals("null")){
                Log.i(TAG,"grid Data "+gridDataMap.toString());
                Log.i(TAG,"grid Data "+gridDataMap.get(getAdapterPosition()).toString());
                Log.i(TAG,"data map "+gridMap.toString());
                // Builds a map shaped like gridDataMap with one entry, {0: {0: [three gridMap
                // strings]}}, so TabsFragment receives position 0.
                Map<Integer, Map<Integer, List<String>>> n_gridDataMap=new HashMap<>();
                List<String> n_gridList=new ArrayList<>();
                Map<Integer, List<String>> n_subMap=new HashMap<>();
                n_gridList.add(gridMap.get(getAdapterPosition()).get(0));
                n_gridList.add(gridMap.get(getAdapterPosition()).get(1));
                n_gridList.add(gridMap.get(getAdapterPosition()).get(2));
                n_subMap.put(0,n_gridList);
                n_gridDataMap.put(0,n_subMap);
                Log.i(TAG,"n grid data "+n_gridDataMap.toString());
                Bundle bundle=new Bundle();
                // The map is passed through the Bundle as Serializable, so its contents must be
                // serializable; the HashMap and ArrayList built here are.
                bundle.putSerializable("dataMap",(Serializable)n_gridDataMap);
                bundle.putInt("pos",0);
                bundle.putInt("uniPos",0);
                bundle.putString("tabName",data.get(getAdapterPosition()).getName());
                TabsFragment fragT=new TabsFragment();
                fragT.setArguments(bundle);
                FragmentTransaction ft=((FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_cont,fragT);
                ft.addToBackStack("Tabs1");

                ft.commit();
            }else {
                Bundle bundle = new Bundle();
                // The full gridDataMap is passed, with pos set to this row's position so
                // TabsFragment can pick its entry.
                bundle.putSerializable("dataMap", (Serializable) gridDataMap);
                bundle.putInt("pos", getAdapterPosition());
                bundle.putInt("uniPos",0);
                bundle.putString("tabName", data.get(getAdapterPosition()).getName());
                TabsFragment fragT = new TabsFragment();
                fragT.setArguments(bundle);
                FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_cont, fragT);
                // Each path uses its own back-stack name, "Tabs1" or "Tabs2", and back navigation
                // returns to this list.
                ft.addToBackStack("Tabs2");

                ft.commit();
            }


        }
    }
    @Override
    public int getItemCount(){
        // A null list is treated as empty, giving zero rows instead of an exception.
        return (data!=null)? data.size():0;
    }
}
