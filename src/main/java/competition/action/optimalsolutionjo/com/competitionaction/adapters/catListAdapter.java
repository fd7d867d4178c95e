/*
 * Feeds an adapter-backed list with one row per category. Each row's name is element 1 of the
 * matching list in gridMap, or an empty name when that element is null. Every getView call
 * inflates a fresh row showing the name and an arrow. The arrow is turned 180 degrees when the
 * language name stored in DBConHelper is "ar".
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.listCatItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class catListAdapter extends BaseAdapter {

    Map<Integer, List<String>> gridMap;
    String TAG = "ADPCAT";
    Context cnx;
    String nm;
    DBConHelper db;
    ArrayList<listCatItem> data;

    public catListAdapter(Context cnx, Map<Integer, List<String>> gridMap) {
        this.cnx = cnx;
        this.gridMap = gridMap;
        db=new DBConHelper(this.cnx);
        data=new ArrayList<>();
        // gridMap is read by keys 0..size()-1, so its Integer keys must start at zero and be
        // contiguous, and each list must have at least two elements.
        for (int i = 0; i < this.gridMap.size(); i++) {
            Log.i(TAG, String.valueOf(this.gridMap.get(i).get(1)));
            if (this.gridMap.get(i).get(1) != null) {
                data.add(new listCatItem(this.gridMap.get(i).get(1)));
            } else {
                data.add(new listCatItem(""));
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw string list for row i, not the listCatItem built from it.
        return gridMap.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View gridView;
        // The recycled view argument is not reused, so each call inflates a new row.
        gridView = LayoutInflater.from(cnx).inflate(R.layout.cat_list_row, viewGroup, false);
        TextView nm = gridView.findViewById(R.id.listCatName);
        ImageView arrow = gridView.findViewById(R.id.arrowCatData);
        // The language record is read from the database on every getView call.
        if (db.getLang().get("lang_name").equals("ar")) {
            arrow.setRotation(180);
        }
        nm.setText(data.get(i).name);
        return gridView;
    }
}
