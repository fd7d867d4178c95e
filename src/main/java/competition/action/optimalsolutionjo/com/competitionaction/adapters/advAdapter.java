/*
 * Binds a SparseArray of ads, keyed by row position, into RecyclerView rows. Each row shows name,
 * price and image, with the edit and delete controls visible. The holder dispatches taps by view
 * id. The edit button opens EditAdvFragment with the ad as a parcelable. The delete button asks
 * for confirmation and then posts a delete request. Any other tap on the row opens
 * ItemReviewFragment. After a successful delete the array is compacted, because getItemCount and
 * onBindViewHolder treat size() and position as the key range.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import competition.action.optimalsolutionjo.com.competitionaction.AppController;
import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.EditAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.advItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.CustomVolleyRequestQueue;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class advAdapter extends RecyclerView.Adapter<advAdapter.recHelper> {
    private final Context cnx;
    /**
     * Looked up by adapter position, so keys must run 0..size()-1 with no gaps; getItemCount
     * returns size() and onBindViewHolder calls data.get(position).
     */
    private final SparseArray<advItem> data;
    private LayoutInflater inf;
    /**
     * App-wide Volley image loader handed to each row's NetworkImageView when it is bound.
     */
    private ImageLoader imgLoad;

    public advAdapter(Context cnx, SparseArray<advItem> data) {
        this.cnx = cnx;
        this.data = data;
        try {
            inf = LayoutInflater.from(this.cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgLoad = AppController.getInstance().getImageLoader();
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = inf.inflate(R.layout.tabs_rec_item, parent, false);
            return new recHelper(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        try {
            advItem item = data.get(position);
            holder.Title.setText(item.getProduct_name());

            // These rows show a single price, so the old-price view is hidden but keeps its space
            // (INVISIBLE, not GONE).
            holder.OldPrice.setVisibility(View.INVISIBLE);
            try {
                // The last two characters of the price string are dropped before a space and the
                // currency string are appended; e.g. "1500" shows as "15" plus the currency. A
                // price shorter than two characters makes substring throw, and the inner catch
                // then leaves whatever text the recycled view already held.
                holder.NewPrice.setText(item.getPrice().substring(0, item.getPrice().length() - 2) + " " + cnx.getString(R.string.grid_price_currency));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.netImg.setImageUrl(item.getImage(), imgLoad);

            // The edit and delete buttons are made visible for every row bound by this adapter.
            holder.editLay.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one row's views and serves as the single click listener for the row root, the edit
     * button and the delete button.
     */
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CountdownView countDownAuctionCnt;
        private TextView Title;
        private TextView OldPrice;
        private TextView NewPrice;
        private Button EditMyBtn;
        private Button DeleteMyBtn;
        private LinearLayout editLay;

        private NetworkImageView netImg;

        private View cont;
        private ImageLoader mImageLoader;

        public recHelper(View itemView) {
            super(itemView);
            mImageLoader = CustomVolleyRequestQueue.getInstance(cnx).getImageLoader();
            Title = itemView.findViewById(R.id.tabsName);
            OldPrice = itemView.findViewById(R.id.tabsOldPrice);
            NewPrice = itemView.findViewById(R.id.tabsNewPrice);
            netImg = itemView.findViewById(R.id.tabsImgNet);
            cont = itemView.findViewById(R.id.tabsItemRoot);
            EditMyBtn = itemView.findViewById(R.id.EditMyBtn);
            DeleteMyBtn = itemView.findViewById(R.id.DeleteMyBtn);
            editLay = itemView.findViewById(R.id.editLay);

            // All three clickables share this listener; onClick compares view ids, so a click from
            // the root falls through to the final else branch.
            cont.setOnClickListener(this);
            DeleteMyBtn.setOnClickListener(this);
            EditMyBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.EditMyBtn) {
                    try {
                        Bundle args = new Bundle();

                        // getAdapterPosition is read at click time, so the ad found is the one at
                        // the row's current position even after earlier rows were removed.
                        args.putParcelable("advData", data.get(getAdapterPosition()));

                        EditAdvFragment editAdvFragment = new EditAdvFragment();
                        editAdvFragment.setArguments(args);
                        // Casting cnx to FragmentActivity means the adapter must be built with an
                        // activity context. The transaction replaces fragment_cont and is added to
                        // the back stack, so Back returns to this list.
                        FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_cont, editAdvFragment);
                        ft.addToBackStack("EditAdvFragmentEd");
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.DeleteMyBtn) {
                    // Only the positive button triggers the request; the negative case does
                    // nothing and lets the dialog close.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    DeleteApi();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(cnx);
                    builder.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
                } else {
                    Bundle args = new Bundle();
                    // The product id string is parsed to an int for ItemReviewFragment; a
                    // non-numeric id throws NumberFormatException, which the outer catch logs, so
                    // the tap opens nothing.
                    args.putInt("itemId", Integer.parseInt(data.get(getAdapterPosition()).getProduct_id()));
                    args.putBoolean("saller", true);
                    ItemReviewFragment rev = new ItemReviewFragment();
                    rev.setArguments(args);
                    FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_cont, rev);
                    ft.addToBackStack("ItemReview3");
                    ft.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows a progress dialog, then posts product_id and the stored user's customer_id to the
         * delete endpoint. On a success response it shifts the array down over the removed row.
         * The listener runs after the request returns, so getAdapterPosition is read again inside
         * onResponse.
         */
        void DeleteApi() {
            try {
                final SweetAlertDialog pDialog;
                pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(cnx.getString(R.string.loading_msg));
                // show() has its own try so that a failure to display the dialog does not stop the
                // request from being sent.
                try {
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // customer_id comes from the user record that DBConHelper returns; the ad id is
                // read for the row position at the moment the request is built.
                AndroidNetworking.post("https://app-server.example/index.php/en/appdata/index/delete")
                        .addBodyParameter("product_id", data.get(getAdapterPosition()).getProduct_id())
                        .addBodyParameter("customer_id", new DBConHelper(cnx).getUser().get("customer_id").toString())
                        .setTag("test")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("adpAvRv", response.toString());
                                pDialog.hide();
                                try {
                                    // The server signals success with msg.in == 1. Any other value
                                    // leaves the list unchanged and shows no toast. A missing
                                    // field throws JSONException, which is only logged.
                                    if (response.getJSONObject("msg").getInt("in") == 1) {
                                        Toast.makeText(cnx, response.getJSONObject("msg").getString("msg"), Toast.LENGTH_LONG).show();
                                        // The later ads move down one key, so the keys stay 0..n-1
                                        // for onBindViewHolder; a full refresh rebinds every row.
                                        for (int i = getAdapterPosition(); i < data.size() - 1; i++) data.put(i, data.get(i + 1));
                                        // After the shift the last key duplicates its neighbour,
                                        // so removing it shrinks the array by one. E.g. with keys
                                        // 0..3, deleting key 1 copies 2 into 1 and 3 into 2, then
                                        // removes key 3.
                                        data.removeAt(data.size() - 1);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // The progress dialog is hidden on a network error as well as on a
                                // response, so the loading state ends either way.
                                pDialog.hide();
                                Toast.makeText(cnx, cnx.getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
