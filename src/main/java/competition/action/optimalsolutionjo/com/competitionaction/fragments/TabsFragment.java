/*
 * Shows one category's sub-categories as scrollable tabs over a ViewPager. The arguments supply
 * the bar title, the category position pos, the starting tab uniPos and a serializable map of
 * categories. The map entry for pos gives one [id, name, image] list per tab. Each tab becomes a
 * UrlItem built from the sub-category URL and its name and is passed to PagerAdapter. Whenever a
 * tab becomes current, setTab saves its id and title through functions.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.PagerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.item.UrlItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.List;
import java.util.Map;

public class TabsFragment extends Fragment {
    public static final String TAG = "TABSFRAG";
    private TextView barTitle;
    private TabLayout tabs;
    private ViewPager tabsPager;
    private Map<Integer, List<String>> subMap;
    private SparseArray<UrlItem> urlArr;

    public TabsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_tabs, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getArguments().getString("tabName"));
        functions.setTitleSize(getActivity(), barTitle);
        tabs = layout.findViewById(R.id.tabs);
        tabsPager = layout.findViewById(R.id.tabsPager);
        int pos = getArguments().getInt("pos");
        // [pos] holds the sub-categories shown as tabs, each [id, name, image]
        subMap = ((Map<Integer, Map<Integer, List<String>>>) getArguments().getSerializable("dataMap")).get(pos);
        urlArr = new SparseArray<>();
        // Reads subMap.get(i) for i from 0 to size-1, so the map's keys must be exactly those
        // indexes. For example, a sub-category id "31" gives subCatURl + "31".
        for (int i = 0; i < subMap.size(); i++) {
            urlArr.put(i, new UrlItem(constants.subCatURl + subMap.get(i).get(0), subMap.get(i).get(1)));
        }
        tabsPager.setAdapter(new PagerAdapter(getChildFragmentManager(), 0, urlArr.size(), pos, urlArr, getActivity()));
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(tabsPager);
        // the pages and their adapters read the category id and tab title of the shown tab
        tabsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
        // Called directly so the saved id and title match the starting tab whether or not
        // onPageSelected fires for it. uniPos must be a key of subMap.
        setTab(getArguments().getInt("uniPos"));
        tabsPager.setCurrentItem(getArguments().getInt("uniPos"));
        return layout;
    }

    void setTab(int i) {
        functions.saveCatId(getActivity(), subMap.get(i).get(0));
        functions.saveTabTitle(getActivity(), subMap.get(i).get(1));
    }
}
