/*
 * Backs a category grid: the constructor turns gridMap rows into gridCatItem entries, and getView
 * inflates one cell per call showing the name and a network image. Row i of the map gives the name
 * at index 1 and the image URL at index 2; a null name becomes an empty string. The number of
 * cells comes from the size of the bitmap list passed in, not from the map.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.gridCatItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class gridCatAdapter extends BaseAdapter {
    Context cnx;
    ArrayList<gridCatItem> data;
    String TAG="ADPC";
    String nm;
    ArrayList<Bitmap> imgAar;
    Map<Integer,List<String>> gridMap;
    public gridCatAdapter(Context cnx,Map<Integer,List<String>> map,ArrayList<Bitmap> arr){
        this.cnx=cnx;
        this.gridMap=map;
        this.imgAar=arr;
        data=new ArrayList<gridCatItem>();
        // Only the bitmap list's size is read here. Example: with three bitmaps the loop reads
        // gridMap keys 0, 1 and 2; a missing key makes get(i) null and throws
        // NullPointerException.
        for(int i=0;i<this.imgAar.size();i++) {
            Log.i(TAG,String.valueOf(this.gridMap.get(i).get(1)));
            gridCatItem temp;
            if(this.gridMap.get(i).get(1)!=null) {
                // Index 2 goes through toString, so a null URL throws NullPointerException in
                // either branch.
                temp = new gridCatItem(this.gridMap.get(i).get(1), this.gridMap.get(i).get(2).toString());
            }else{
                temp = new gridCatItem( "", this.gridMap.get(i).get(2).toString());
            }
            data.add(temp);
        }

    }
    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw map row for position i, not the gridCatItem built from it.
        return this.gridMap.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // convertView is ignored, so a new cell is inflated on every call.
        LayoutInflater inflater=LayoutInflater.from(this.cnx);
        View temp=inflater.inflate(R.layout.cat_grid_row,parent,false);
        TextView gridName=temp.findViewById(R.id.gridCatName);
        NetworkImageView netImg = temp.findViewById(R.id.catImgItem);
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        gridCatItem item = data.get(i);
        gridName.setText(item.name);
        netImg.setImageUrl(item.url, mImageLoader);
        return temp;
    }
}
