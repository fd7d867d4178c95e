/*
 * Shows the follow-us page and lets the user tap its phone view to place a call. onCreateView sets
 * the activity title and attaches a click listener that passes the phone-number string resource to
 * functions.sendCall.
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

public class FollowFragment extends Fragment {
    private TextView barTitle, followPhn;

    public FollowFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_follow));
        functions.setTitleSize(getActivity(), barTitle);
        followPhn = v.findViewById(R.id.followPhn);
        followPhn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from resources at tap time, which needs the fragment to still
                // be attached.
                functions.sendCall(getActivity(), getString(R.string.follow_us_phn1));
            }
        });
        return v;
    }
}
