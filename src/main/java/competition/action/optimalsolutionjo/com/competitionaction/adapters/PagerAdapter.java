/*
 * Builds one TabsPagerFragment per page of a FragmentStatePagerAdapter. Each page gets three
 * arguments: the shared pos value, its own page index and the whole urlArr sparse array. The page
 * count is pgSize as passed in, not the size of urlArr. Each title is read from urlArr at the
 * page's index and saved through functions.saveTabTitle before it is returned.
 */
package competition.action.optimalsolutionjo.com.competitionaction.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.TabsPagerFragment;
import competition.action.optimalsolutionjo.com.competitionaction.item.UrlItem;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private int pgSize, isSer;
    private final SparseArray<UrlItem> urlArr;
    private final Context cnx;
    /**
     * Passed unchanged to every page under the "ps" key; the adapter reads it nowhere else.
     */
    private int pos;

    public PagerAdapter(FragmentManager fm, int isSer, int pgSize, int pos, SparseArray<UrlItem> urlArr, Context cnx) {
        super(fm);
        this.isSer = isSer;
        this.pgSize = pgSize;
        this.pos = pos;
        this.urlArr = urlArr;
        this.cnx = cnx;
    }

    @Override
    public Fragment getItem(int position) {
        TabsPagerFragment tabsPagerFragment = TabsPagerFragment.newInstance(position);
        Bundle args = new Bundle();

        args.putInt("ps", pos);
        args.putInt("pgNum", position);
        // Every page receives the same full array, not just the entry for its own position.
        args.putSparseParcelableArray("urlArr", urlArr);
        tabsPagerFragment.setArguments(args);
        return tabsPagerFragment;
    }

    @Override
    public int getCount() {
        try {
            return pgSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // The page position is used directly as the SparseArray key, so titles need urlArr
            // keys 0..pgSize-1.
            functions.saveTabTitle(cnx, urlArr.get(position).getTabTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlArr.get(position).getTabTitle();
    }

}
