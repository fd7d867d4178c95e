/*
 * Shows the wallet balance from the "wallet" string argument, placed between two string resources.
 * Its button opens TabsFragment on a single fixed category entry. The click builds a one-entry
 * nested map and passes it as "dataMap", with "pos" and "uniPos" both 0. TabsFragment then
 * replaces fragment_cont and goes on the back stack.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletFragment extends Fragment {

    private String subCatURl = "https://store.example/index.php/en/appdata/index/products?category_id=";
    public static final String REQUEST_TAG = "REQWALLET";
    private SweetAlertDialog pDialog; private Button buyWallet;
    private Map<Integer, Map<Integer, List<String>>> dataMap;
    private Map<Integer, List<String>> dtMap;
    private StringRequest catReq;
    private TextView walletTx, barTitle;

    public WalletFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        // barTitle belongs to the host activity's layout, so the host must contain R.id.barTitle.
        barTitle = getActivity().findViewById(R.id.barTitle); barTitle.setText(getString(R.string.bar_title_wallet)); functions.setTitleSize(getActivity(),barTitle);
        buyWallet = view.findViewById(R.id.buyWallet);
        walletTx = view.findViewById(R.id.walletTx);

        // String concatenation shows "null" in the text when the "wallet" argument is missing.
        walletTx.setText(getString(R.string.wallet_part_1) + getArguments().getString("wallet") + getString(R.string.wallet_part_2));

        buyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
 // id       // name        // img
                Map dataMap = new HashMap<>();
                List dataList = new ArrayList();
                Map dataMap1 = new HashMap<Integer, List<String>>();
                dataList.add("57");
                dataList.add("store credit");
                dataList.add("http://media.example/media/catalog/category/Jaraida.jpg");
                dataMap1.put(0, dataList);
                dataMap.put(0, dataMap1);


                Bundle bundle = new Bundle();
                // HashMap implements Serializable, so the cast holds for this map.
                bundle.putSerializable("dataMap", (Serializable) dataMap);
                bundle.putInt("pos", 0);
                bundle.putInt("uniPos", 0);
                TabsFragment tabsFragment = new TabsFragment();
                tabsFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, tabsFragment);
                // Adding the transaction to the back stack lets Back return from the tabs to this
                // wallet screen.
                fragmentTransaction.addToBackStack("Tabs7");
                fragmentTransaction.commit();

            }
        });
        return view;
    }
}
