/*
 * Shows the static about-us layout and sets the host activity's shared title bar to the about
 * title.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

public class AboutUsFragment extends Fragment {
    private TextView barTitle;

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        // The title view belongs to the activity layout, not to this fragment's view, so it is
        // found through getActivity. The fragment must be attached when this runs.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_about));
        functions.setTitleSize(getActivity(), barTitle);
        return v;
    }
}
