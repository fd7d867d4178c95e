/*
 * Pages through a list of already decoded Bitmaps in a ViewPager, inflating the swap layout for
 * each page and setting its image. The inflated page view is itself the key object that
 * instantiateItem returns. For that reason isViewFromObject compares view and key directly, and
 * destroyItem removes that same view from the container.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import competition.action.optimalsolutionjo.com.competitionaction.R;

import java.util.ArrayList;

public class bannerAdapter extends android.support.v4.view.PagerAdapter{

    private ArrayList<Bitmap> images;
    private LayoutInflater inflater;
    private Context context;


    public bannerAdapter(Context context, ArrayList<Bitmap> imgs) {
        this.context = context;
        this.images=imgs;
        try {
            inflater = LayoutInflater.from(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {

        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View myImageLayout = inflater.inflate(R.layout.swap, view, false);
        ImageView myImage = myImageLayout
                .findViewById(R.id.image);
        myImage.setImageBitmap(images.get(position));

        // The page is inserted at child index 0 rather than appended; the pager matches pages
        // through the returned key, not by child order.
        view.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
