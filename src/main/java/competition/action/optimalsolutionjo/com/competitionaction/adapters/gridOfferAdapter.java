/*
 * Backs a grid of timed offers. The constructor builds one gridOfferItem per gridMap key from 0 to
 * size minus one, cutting the name at 15 characters and taking the other fields from fixed indexes
 * of each row. Each getView inflates a fresh cell and shows the name and both prices, with the old
 * price struck through. It switches the slanted sale label's mode for Arabic and starts a
 * countdown from now to the end time at index 14. getTime does the date arithmetic and returns
 * days, hours, minutes and seconds as strings, which getView turns back into milliseconds.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.haozhang.lib.SlantedTextView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.gridOfferItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class gridOfferAdapter extends BaseAdapter {
    Context cnx;
    ArrayList<gridOfferItem> data;
    String TAG="ADPG";
    String nm;
    Map<Integer,List<String>> gridMap;
    public gridOfferAdapter(Context cnx,Map<Integer,List<String>> map){
        this.cnx=cnx;
        this.gridMap=map;
        this.data=new ArrayList<gridOfferItem>();
        Log.i(TAG,"size  "+this.gridMap.size());
        // Keys are read as 0 to size-1, so the map must be dense and in display order.
        for(int i=0;i<this.gridMap.size();i++){
            nm=this.gridMap.get(i).get(1);
            // Example: a 20-character name keeps its first 15 characters, and names of 15 or fewer
            // stay whole. A null name throws NullPointerException on length().
            if(nm.length()>15){
                nm=this.gridMap.get(i).get(1).substring(0,15);
            }
            // Every item gets the same fixed text "5 days left"; the live countdown is computed
            // from index 14 in getView.
            gridOfferItem temp=new gridOfferItem(nm,this.gridMap.get(i).get(4),this.gridMap.get(i).get(7),"5 days left",this.gridMap.get(i).get(10));
            data.add(temp);
         }
    }
    @Override
    public int getCount() {
        // Counts from the map; the constructor built exactly one item per key, so this matches
        // data.size().
        return this.gridMap.size();
    }

    @Override
    public Object getItem(int i) {
        return this.gridMap.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater=LayoutInflater.from(this.cnx);
        View temp= inflater.inflate(R.layout.offer_grid_row,parent,false);
        final TextView gridName=temp.findViewById(R.id.offer_grid_item_name);
        final TextView oldPrice=temp.findViewById(R.id.gridOldPrice);
        final TextView newPrice=temp.findViewById(R.id.gridPrice);
        final CountdownView countDown=temp.findViewById(R.id.countDown);
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView imgItem=temp.findViewById(R.id.offer_grid_img);
        SlantedTextView saletxt=temp.findViewById(R.id.slantedOffer);
        saletxt.setVisibility(View.VISIBLE);
        // A new DBConHelper is created per cell to read the language; mode 0 is applied only for
        // "ar", and other languages keep the layout's mode.
        if(new DBConHelper(this.cnx).getLang().get("lang_name").equals("ar")){
            saletxt.setMode(0);
        }

        gridOfferItem item=data.get(i);
        Log.i(TAG,"start "+String.valueOf(gridMap.get(i).get(13)));
        Log.i(TAG,"end "+String.valueOf(gridMap.get(i).get(14)));
        try {
           // String.valueOf turns a null end time into "null", which parse rejects with
           // ParseException; the catch below then skips starting the countdown.
           List<String> timeDiff=getTime(String.valueOf(gridMap.get(i).get(14)));
            Log.i(TAG,timeDiff.toString());
           // Rebuilds the remaining time in milliseconds from the four parts, with the last
           // element as seconds. Example: parts 1, 2, 3, 4 give 86,400,000 + 7,200,000 + 180,000 +
           // 4,000 = 93,784,000 ms. Any part of a second left in the difference is dropped.
           Long mil= TimeUnit.DAYS.toMillis(Long.parseLong(timeDiff.get(0)))+TimeUnit.HOURS.toMillis(Long.parseLong(timeDiff.get(1)))+TimeUnit.MINUTES.toMillis(Long.parseLong(timeDiff.get(2)))+TimeUnit.SECONDS.toMillis(Long.parseLong(timeDiff.get(timeDiff.size()-1)));
            Log.i(TAG,String.valueOf(TimeUnit.DAYS.toMillis(Long.parseLong(timeDiff.get(0)))));
            Log.i(TAG,String.valueOf(TimeUnit.HOURS.toMillis(Long.parseLong(timeDiff.get(1)))));
            Log.i(TAG,String.valueOf(TimeUnit.MINUTES.toMillis(Long.parseLong(timeDiff.get(2)))));
            Log.i(TAG,String.valueOf(TimeUnit.SECONDS.toMillis(Long.parseLong(timeDiff.get(timeDiff.size()-1)))));
            Log.i(TAG,String.valueOf(mil));
            countDown.start(mil);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        gridName.setText(item.name);
        oldPrice.setText(item.oldPrice+" "+this.cnx.getString(R.string.grid_price_currency));
        // OR-ing in the strike-through flag keeps the paint flags already set.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        newPrice.setText(item.newPrice+" "+this.cnx.getString(R.string.grid_price_currency));
        imgItem.setImageUrl(item.img, mImageLoader);
        return temp;
    }
    List<String> getTime(String endTime) throws ParseException {
        List<String> diffTime=new ArrayList<>();
        long diff;
        // Parses end times as year-month-day and 24-hour time, read in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date();
        Date d2=dateFormat.parse(endTime);
        Log.i(TAG,d1.toString()+" "+d2.toString());
        // A past end time gives a negative diff; Java's / and % keep the sign, so every part comes
        // out zero or negative.
        diff = d2.getTime() - d1.getTime();
        // Example: a diff of 93,784,000 ms gives 93,784 s % 60 = 4 seconds, 1,563 min % 60 = 3
        // minutes, 26 h % 24 = 2 hours, and 93,784,000 / 86,400,000 = 1 day.
        long diffSeconds = (diff / 1000) % 60;
        long diffMinutes = (diff / (60 * 1000)) % 60;
        long diffHours = (diff / (60 * 60 * 1000)) % 24;
        // Days aren't wrapped, so an end time 40 days away gives 40.
        long diffDays = diff  / (24 * 60 * 60 * 1000);
        diffTime.add(String.valueOf(diffDays));
        diffTime.add(String.valueOf(diffHours));
        diffTime.add(String.valueOf(diffMinutes));
        diffTime.add(String.valueOf(diffSeconds));
        return diffTime;
    }
}
