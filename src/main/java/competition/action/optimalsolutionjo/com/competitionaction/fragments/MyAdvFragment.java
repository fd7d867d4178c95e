/*
 * Shows the products listed by the user stored in DBConHelper, in a two-column grid. getMyAdv
 * posts that user's customer_id as seller_id with AndroidNetworking, turns the response's
 * "products" array into advItem entries keyed by position in a SparseArray, and setData hands that
 * array to a new advAdapter. A progress dialog is shown before the request and hidden after a
 * response, after a network error, or when building the request fails.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.advAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.advItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdvFragment extends Fragment {

    public static final String TAG = "myAdvAdd";
    private TextView barTitle;
    private advAdapter adp;
    private RecyclerView myAdvRec;
    private SweetAlertDialog pDialog;
    private SparseArray<advItem> advData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_my_adv, container, false);

        // The title view belongs to the host activity's layout, not this fragment's, so it must
        // exist there.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.my_advs);
        functions.setTitleSize(getActivity(), barTitle);

        myAdvRec = view.findViewById(R.id.myAdvRec);
        myAdvRec.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        getMyAdv();

        return view;
    }

    void getMyAdv() {

        // A missing stored user or customer_id throws while building the request and is caught
        // here, so no request is sent and the dialog is hidden.
        try {

            // loading dialog
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Building and queuing happen in one chain; the seller_id argument is evaluated first,
            // so a missing user throws before any request is sent.
            AndroidNetworking.post("https://shop-app.example/index.php/en/appdata/index/manageproduct")
                    .addBodyParameter("seller_id", new DBConHelper(getActivity()).getUser().get("customer_id").toString())
                    .setTag("Test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // A new array on every response, so listings from an earlier load are
                            // dropped.
                            advData = new SparseArray<advItem>();

                            try {
                                Log.i(TAG, response.toString());

                                // getJSONArray throws when "products" is missing or not an array;
                                // the catch below handles it and the dialog is still hidden. An
                                // empty array shows a blank toast and sets no adapter.
                                if (response.getJSONArray("products").length() == 0) {

                                    Toast.makeText(getActivity(), "  ", Toast.LENGTH_LONG).show();

                                } else {

                                    JSONArray arrDATA = response.getJSONArray("products");

                                    for (int i = 0; i < arrDATA.length(); i++) {

                                        // Key i is the product's position; the three image
                                        // arguments all receive thumb_image.
                                        advData.put(i, new advItem(arrDATA.getJSONObject(i).getString("product_id"), arrDATA.getJSONObject(i).getString("product_name"),
                                                arrDATA.getJSONObject(i).getString("product_type"), arrDATA.getJSONObject(i).getString("sku"), arrDATA.getJSONObject(i).getString("price"),
                                                arrDATA.getJSONObject(i).getString("thumb_image"), arrDATA.getJSONObject(i).getString("thumb_image"),
                                                arrDATA.getJSONObject(i).getString("thumb_image"), arrDATA.getJSONObject(i).getString("description"),
                                                arrDATA.getJSONObject(i).getString("seller_name"), arrDATA.getJSONObject(i).getString("brand"),
                                                arrDATA.getJSONObject(i).getString("phone_number"), arrDATA.getJSONObject(i).getString("city")));


                                    }


                                    // Called only after the whole loop; a missing field part way
                                    // through skips it, so nothing is shown for that response.
                                    setData();



                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Runs after the parse attempt whether it succeeded or not; its own
                            // try keeps a dialog error inside the callback.
                            try {
                                pDialog.hide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // A network error only hides the dialog; no message is shown and
                                // the grid stays as it was.
                                pDialog.hide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {


            e.printStackTrace();
            try {
                // pDialog.hide is guarded again because the failure may come before or during the
                // dialog's creation.
                pDialog.hide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    void setData(){
        // Each call builds a new adapter, replacing the one from any earlier load.
        adp = new advAdapter(getActivity(), advData);
        myAdvRec.setAdapter(adp);
    }
}
