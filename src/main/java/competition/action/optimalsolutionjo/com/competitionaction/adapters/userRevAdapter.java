/*
 * Feeds user reviews to a list through BaseAdapter. The constructor turns each dataMap entry into
 * a userRevItem, getView shows each item's name, comment and date, and setComment puts a new
 * review by the stored user at the top.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.userRevItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class userRevAdapter extends BaseAdapter {
    public static final String TAG="REVIEWADP";
    private List<userRevItem> data=new ArrayList<>();
    private Context cnx;
    private Map<Integer,List<String>> dataMap;
    private DBConHelper db;
   /**
    * dataMap is read with keys 0 to size minus one. Strings 2, 1 and 3 of each entry are passed in
    * the same argument order that setComment uses for user name, comment and time.
    */
   public userRevAdapter(Context cnx,Map<Integer,List<String>> dataMap){
      this.cnx=cnx;
       this.dataMap=dataMap;
       db=new DBConHelper(this.cnx);
      for(int cont=0;cont<this.dataMap.size();cont++){
          data.add(new userRevItem(this.dataMap.get(cont).get(2),this.dataMap.get(cont).get(1),this.dataMap.get(cont).get(3)));
      }
   }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new row view is inflated on every call; the view passed in for reuse is not used.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       //inflate layout
        LayoutInflater inflater = LayoutInflater.from(cnx);
        View v=inflater.inflate(R.layout.user_rev_item,viewGroup,false);
        //initialize views
        TextView revName=v.findViewById(R.id.revName);
        TextView revComment=v.findViewById(R.id.revComment);
        TextView revDate=v.findViewById(R.id.revDate);
        //get data
        userRevItem item=data.get(i);
        //set data
        revName.setText(item.getName());
        revComment.setText(item.getComment());
        revDate.setText(item.getDate());
       //return the layout
        return v;
    }

    /***********method to set review toView*******************/
    public void setComment(String revComment){
        for(int cont=data.size();cont<0;cont--){
            data.add(cont+1,data.get(cont));
        }
        //add it in start
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The timestamp uses the device clock and default time zone. The new row is added only to
        // data, so dataMap keeps its old entries, and notifyDataSetChanged redraws the list with
        // the new review first.
        data.add(0,new userRevItem(db.getUser().get("username").toString(),revComment,dateTime));
        //notify adapter
        notifyDataSetChanged();
        //log data
        Log.i(TAG,data.toString());
    }

}
