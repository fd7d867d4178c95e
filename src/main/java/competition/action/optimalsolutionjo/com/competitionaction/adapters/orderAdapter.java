/*
 * Builds ListView rows from a list of orderItem, either as order lines (type 0) or as point
 * entries (type 1). In type 0, a row titled with the sub-total, shipping or total string is drawn
 * as a summary line: its label moves to the quantity column and the title column is cleared. Other
 * rows show title, price and quantity, and every type 0 row gets a Volley-loaded image. A divider
 * marks where the item rows meet the summary rows. Every call inflates a fresh view and leaves
 * convertView unused.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.orderItem;

import java.util.ArrayList;

public class orderAdapter extends BaseAdapter {

    String TAG="ADPORD";
    Context cnx;
    ArrayList<orderItem> data;
    String nm;
    private int type;

    public orderAdapter(Context context, ArrayList<orderItem> data) {
        this.cnx = context;
        this.data = data;
        this.type = 0;
    }
    /**
     * type 0 selects the order_item layout and 1 the points_item layout. The two-argument
     * constructor defaults to 0.
     */
    public orderAdapter(Context context, ArrayList<orderItem> data, int type) {
        this.cnx = context;
        this.data = data;
        this.type = type;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int index) {
        return this.data.get(index);
    }

    @Override
    public long getItemId(int id) {
        // The row id is simply the position.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = null;

        if (type == 0) {
            returnView = LayoutInflater.from(this.cnx).inflate(R.layout.order_item, parent, false);

            TextView orderTitle = returnView.findViewById(R.id.orderTitle);
            TextView orderPrice = returnView.findViewById(R.id.orderPrice);
            TextView orderQnt = returnView.findViewById(R.id.orderQnt);
            NetworkImageView orderImg = returnView.findViewById(R.id.orderImg);
            View orderLine = returnView.findViewById(R.id.orderLine);

            orderItem currItem = this.data.get(position);
            // A title that is a plain number, such as "12" or "3.50", gets a 10-character filter.
            // It is set before setText, so "123.456789012" would show as "123.456789".
            if (currItem.getTitle().matches("\\d+(?:\\.\\d+)?")) {

                orderTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }

            // These compare against localized strings, so a summary row is recognized only when
            // its title was built from the same resources in the same language.
            if (currItem.getTitle().equals(cnx.getString(R.string.order_sub_total)) || currItem.getTitle().equals(cnx.getString(R.string.order_shipping)) || currItem.getTitle().equals(cnx.getString(R.string.order_total_price))) {

                orderTitle.setText("");
                orderQnt.setText(currItem.getTitle());
                orderPrice.setText("  " + currItem.getTotalPrice() + cnx.getString(R.string.grid_price_currency));
            } else {
                orderTitle.setText(currItem.getTitle());

                // After trimming, a digits-only price such as "25" shows as "  25" followed by the
                // currency string. "2.5" or any text shows without it, and an empty price matches
                // too and shows only the currency.
                if (currItem.getTotalPrice().trim().matches("^[0-9]*$")) {

                    orderPrice.setText("  " + currItem.getTotalPrice() + cnx.getString(R.string.grid_price_currency));
                }else{

                    orderPrice.setText("  " + currItem.getTotalPrice());
                }
                orderQnt.setText("  " + currItem.getQnt() + "  ");
            }

            ImageLoader il = AppController.getInstance().getImageLoader();
            orderImg.setImageUrl(currItem.getImgUrl(), il);
            // INVISIBLE keeps the image's space, so these rows stay aligned with the rest. The URL
            // has already been set above before hiding.
            if (currItem.getImgUrl().equals(constants.def1ImgURL) || currItem.getImgUrl().equals(constants.shippingImgURL)) {

                orderImg.setVisibility(View.INVISIBLE);
            }

            // For [A, B, sub-total, shipping, total], the divider shows on B (next is sub-total)
            // and on the shipping row (position 3, 4 < 5). The first and last rows never get one.
            if (position != 0 && position + 1 < data.size()) {

                if (this.data.get(position + 1).getTitle().equals(cnx.getString(R.string.order_sub_total)) || currItem.getTitle().equals(cnx.getString(R.string.order_shipping))) {

                    orderLine.setVisibility(View.VISIBLE);
                }
            }
        }else if (type == 1) {
            returnView = LayoutInflater.from(this.cnx).inflate(R.layout.points_item, parent, false);

            TextView pointTitle = returnView.findViewById(R.id.pointTitle);
            TextView pointNum = returnView.findViewById(R.id.pointNumber);

            orderItem currItem = this.data.get(position);

            pointTitle.setText(currItem.getTitle());
            // In the points layout, the entry's total price field carries the point number.
            pointNum.setText(currItem.getTotalPrice());
        }

        return returnView;
    }
}
