/*
 * Fetches the signed-in user's points for each competition from the backend and lists them under a
 * header row. onCreateView inflates the layout and calls getPointsDet, which shows a progress
 * dialog and posts the customer_id read from DBConHelper. The response callback fills the
 * pointsData SparseArray and, when the status is "200", calls setListData to turn it into
 * orderItem rows for the ListView. Any other status reveals the noPoint text instead, and a
 * network error shows a toast.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.orderAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.orderItem;
import competition.action.optimalsolutionjo.com.competitionaction.item.pointsItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsFragment extends Fragment {

    private orderAdapter ordAdp;
    private ArrayList<orderItem> orderData;
    private ListView compPointList;
    /**
     * Keyed 0..n-1 in response order, so setListData can walk it with get(i) for every i below
     * size().
     */
    private SparseArray<pointsItem> pointsData;
    private SweetAlertDialog pDialog;
    private TextView noPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_points, container, false);

        compPointList    = rootView.findViewById(R.id.compPointList);
        noPoint          = rootView.findViewById(R.id.noPoint);

        try {
            // An exception while starting the request is printed and swallowed, so the view is
            // still returned, just without list data.
            getPointsDet();
        } catch (Exception e) {e.printStackTrace();}

        return rootView;
    }

    private void getPointsDet()
    {
        // Kept in a field because the asynchronous callbacks hide it later.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
        pDialog.show();}catch (Exception e){e.printStackTrace();}

        AndroidNetworking.post("https://203.0.113.10/backend-API/app/api/api.php?type=api&action=getUserPoints")
                .addBodyParameter("token_id", "YOUR_TOKEN_ID")
                .addBodyParameter("user_id", new DBConHelper(getActivity()).getUser().get("customer_id").toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Recreated on every response, so a repeated load replaces the earlier
                            // entries instead of appending to them.
                            pointsData = new SparseArray<pointsItem>();


                        // Hidden before the status is checked, so the dialog closes on both the
                        // data branch and the no-points branch.
                        pDialog.hide();
                           // The status is compared as a string; a numeric 200 in the JSON also
                           // passes, because getString converts numbers to their string form.
                           if(response.getString("status").equals("200"))
                           {

                              JSONArray jsonArray = response.getJSONArray("dataObject");

                               int len = jsonArray.length();

                               try{
                                   for(int i=0; i<len; i++){

                                       // Using the current size as the key puts each entry at the
                                       // next index: with three array items the keys become 0, 1
                                       // and 2.
                                       pointsData.put(pointsData.size(), new pointsItem(
                                                             jsonArray.getJSONObject(i).getString("points")
                                                            ,jsonArray.getJSONObject(i).getString("competition_id")
                                                            ,jsonArray.getJSONObject(i).getString("competition_name")

                                       ));


                                   }

                                   // Reached only if every element parsed; a missing field in any
                                   // element throws, skips this call and leaves the list unset. An
                                   // empty dataObject still gets here and shows just the header
                                   // row.
                                   setListData();

                               }catch (Exception e){e.printStackTrace();}
                           }else{
                               noPoint.setVisibility(View.VISIBLE);
                           }

                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void onError(ANError error) {
                        // Returns early once the fragment is detached, since getString and
                        // getActivity need a host activity.
                        if (!isAdded()) return;
                        pDialog.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });
    }


    private void setListData()
    {
        orderData = new ArrayList<>();
        // Row 0 is a header built from string resources, so data rows start at index 1 of
        // orderData.
        orderData.add(new orderItem(getString(R.string.slid_competitions),"","",getString(R.string.points),"https://image.ibb.co/dxcK2v/defimg.jpg"));

        for(int i=0; i<pointsData.size(); i++)
        {
            orderData.add(new orderItem(
                    pointsData.get(i).getCompetition_name(),
                    "",
                    "",
                    pointsData.get(i).getPoints(),
                    "https://image.ibb.co/dxcK2v/defimg.jpg"
            ));
        }

        ordAdp = new orderAdapter(getActivity(),
                orderData,
                1
        );

        compPointList.setAdapter(ordAdp);

    }
}
