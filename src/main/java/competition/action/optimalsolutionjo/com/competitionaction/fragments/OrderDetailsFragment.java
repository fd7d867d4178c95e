/*
 * Shows one order's line items in a vertical RecyclerView, with the order's subtotal and shipping
 * amount. Everything comes from its arguments, as OrderListFragment.setOrderItem builds them:
 * "dataMap" holds one string list per item, and "subtotal" and "shipping_amount" hold the totals.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.detOrdAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.detItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailsFragment extends Fragment {
    public static final String TAG = "DETORDERFRAGNEBT";
    private RecyclerView recDetOrder;
    private Map<Integer, List<String>> ordItemMap;
    private List<detItem> data;
    private detOrdAdapter detAdp ;
    private TextView subtotal;
    private TextView shippingAmount;


    public OrderDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout =inflater.inflate(R.layout.fragment_order_details, container, false);
        // The whole setup sits in one try block. Missing arguments or a bad cast print a stack
        // trace and return the layout partly filled.
        try {
            recDetOrder =layout.findViewById(R.id.recDetOrder);
            recDetOrder.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
            // The unchecked cast relies on the sender storing a Map of Integer to List of String
            // under "dataMap".
            ordItemMap= (Map<Integer, List<String>>) getArguments().getSerializable("dataMap");
            data= new ArrayList<>();
            subtotal = layout.findViewById(R.id.subtotal);
            shippingAmount = layout.findViewById(R.id.shippingAmount);
            // Expects keys 0 to size-1 with no gaps. A missing key makes get(d) return null and
            // ends the loop in the catch.
            for(int d = 0  ;d<ordItemMap.size();d++){
                // Uses the sender's item layout: 1 is product_name, 5 is unit_price and 2 is
                // thumbnail.
                data.add(new detItem(ordItemMap.get(d).get(1),
                        ordItemMap.get(d).get(5),
                        ordItemMap.get(d).get(2)));
                Log.i(TAG,ordItemMap.get(d).get(1));
                Log.i(TAG,ordItemMap.get(d).get(5));
                Log.i(TAG,ordItemMap.get(d).get(2));
            }
            detAdp= new detOrdAdapter(getActivity(),data,ordItemMap,0);
            recDetOrder.setAdapter(detAdp);
            // The leading space separates each amount from the text before it in the layout.
            subtotal.setText(" "+ getArguments().getString("subtotal"));
            shippingAmount.setText(" "+getArguments().getString("shipping_amount"));

        }catch (Exception e){e.printStackTrace();}


        return layout;
    }

}
