/*
 * Collects the shipper's name, address, postal code and city before the place-order step.
 * onCreateView binds the four fields, fills the name from the stored user and makes the city field
 * pick-only. It then wires the clicks and calls getCity. getCity posts the customer id and email
 * and fills cityArr with labels in the current language and cityMap with [id, English name, Arabic
 * name, price] under the same index. Tapping the city field or its row opens a list of cityArr and
 * keeps the chosen index in cityIndex. Proceed requires every field to be non-empty, then hands
 * the details and the whole cityMap to PlaceOrderFragment.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CheckoutFragment extends Fragment {
    private static final String REQUEST_TAG = "CHECKOUTFRAGMENT";
    public static final String TAG = "CHECKOUTFRAG";
    private TextView barTitle;
    /**
     * Fixed order: 0 name, 1 address, 2 postal code, 3 city; Proceed reads them by these indexes.
     */
    private EditText[] etArr;
    private LinearLayout[] tblArr;
    private String[] paymentArr;
    /**
     * Empty until getCity replies, so a city dialog opened earlier lists nothing.
     */
    private String[] cityArr = {};

    private String cityURL=constants.cityURL;

    private DBConHelper db;

    /**
     * Index-aligned with cityArr, so a dialog selection index looks up the same city here.
     */
    private Map<Integer, List<String>> cityMap;

    private SweetAlertDialog pDialog1;
    private Button ProceedBtn;

    /**
     * Defaults to 0 and is set only by a dialog pick; since the city field gets text only from a
     * pick, a non-empty field means this index was chosen.
     */
    private int cityIndex;

    private StringRequest cityReq;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);

        etArr=new EditText[4];
        etArr[0]=view.findViewById(R.id.outUser);
        etArr[1]=view.findViewById(R.id.outAddress);
        etArr[2]=view.findViewById(R.id.outPostal);
        etArr[3]=view.findViewById(R.id.outCity);

        // With a null raw input type, typing is blocked and the field's text comes only from the
        // city dialog.
        etArr[3].setRawInputType(InputType.TYPE_NULL);
        etArr[3].setFocusable(true);
        etArr[3].setLongClickable(false);

        // Holds only the city row, which opens the same city dialog as the field.
        tblArr=new LinearLayout[1];

        barTitle=getActivity().findViewById(R.id.barTitle);

        barTitle.setText(getString(R.string.bar_title_checkout));
        //title size
        functions.setTitleSize(getActivity(),barTitle );

        //city table row
        tblArr[0]=view.findViewById(R.id.cityTbl);



        ProceedBtn = view.findViewById(R.id.ProceedBtn);
        // Created before setData and getCity, which both read the stored user through it.
        db=new DBConHelper(getActivity());

        setData();
        setOnClick();

        getCity();

        return view;
    }
    void setOnClick(){
        etArr[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads cityArr when tapped, so it shows whatever cities the last reply produced.
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.out_city))
                        .items(cityArr)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                etArr[3].setText(cityArr[which]);
                                cityIndex = which;
                            }
                        }).show();
            }
        });

        tblArr[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.out_city))
                        .items(cityArr)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                etArr[3].setText(cityArr[which]);
                                cityIndex = which;
                            }
                        }).show();
            }
        });



        ProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first empty field with a message; it proceeds only when i reaches
                // the last index, which needs every field to be filled. If postal is empty, i=2
                // shows the message and breaks.
                for(int i=0;i<etArr.length;i++){

                    if(etArr[i].getText().toString().isEmpty()){
                        Toast.makeText(getActivity(),
                                getString(R.string.fill_all_msg),
                                Toast.LENGTH_LONG).show();
                        break;
                    }else if(i==(etArr.length-1)){//go
                        Bundle pLOrder=new Bundle();
                        pLOrder.putString("name",etArr[0].getText().toString());
                        pLOrder.putString("address",etArr[1].getText().toString());
                        pLOrder.putString("postal",etArr[2].getText().toString());

                        Log.i(TAG, cityMap.get(cityIndex).get(1));
                        // Passes index 1, the English city name, whatever the display language.
                        pLOrder.putString("city",cityMap.get(cityIndex).get(1));
                        /*
                        0=id,
                        1=English city name,
                        2=Arabic city name,
                        3=price,
                         */

                        pLOrder.putSerializable("cityMap", (Serializable) cityMap);
                        Log.i(TAG,cityMap.toString());
                        PlaceOrderFragment placeOrder=new PlaceOrderFragment();
                        placeOrder.setArguments(pLOrder);
                        FragmentTransaction transFr= getActivity().getSupportFragmentManager().beginTransaction();
                        transFr.replace(R.id.fragment_cont,placeOrder);
                        transFr.addToBackStack("PlaceORder1");
                        transFr.commit();
                    }
                }
            }
        });


    }
    void setData(){
        // Prefills the name field with the stored username; the user can still edit it.
        etArr[0].setText(db.getUser().get("username").toString());
    }
    void getCity(){

        // Same language swap as the categories URL; the customer id and email from the stored user
        // go in the POST body.
        AndroidNetworking.post(cityURL.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                .addBodyParameter("customer_id",db.getUser().get("customer_id").toString())
                .addBodyParameter("email",db.getUser().get("email").toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Rebuilt on each reply, so both arrays stay index-aligned with this
                            // response.
                            cityMap = new HashMap<Integer, List<String>>();
                            cityArr = new String[response.length()];

                            for (int i = 0; i < response.length(); i++) {
                                /*
                                0=id,
                                1=English city name,
                                2=Arabic city name,
                                3=price,
                                 */
                                List<String> cityItem = new ArrayList<String>();

                                cityItem.add(response.getJSONObject(i).getString("id"));
                                cityItem.add(response.getJSONObject(i).getString("city_en"));
                                cityItem.add(response.getJSONObject(i).getString("city_ar"));
                                cityItem.add(response.getJSONObject(i).getString("price"));

                                // The key is built from the language name, e.g. "ar" gives
                                // "city_ar", so the dialog labels match the current language.
                                cityArr[i]=response.getJSONObject(i).getString("city_"+db.getLang().get("lang_name"));
                                cityMap.put(i, cityItem);
                            }

                            // Hides the loading dialog; an exception while parsing is only logged
                            // and leaves the dialog showing.
                            pDialog1.hide();


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        pDialog1.hide();
                        Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                    }
                });

        // The dialog is created after the request is queued; the listener reads pDialog1 only when
        // a reply arrives, after this assignment.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try{
            pDialog1.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
