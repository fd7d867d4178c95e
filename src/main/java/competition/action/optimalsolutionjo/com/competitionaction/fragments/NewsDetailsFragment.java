/*
 * Shows one news item handed over by its caller: onCreateView reads a newsItem parcelable stored
 * under "newsData" in the arguments, loads its image into the banner with Glide and fills the
 * title and content text views.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.newsItem;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewsDetailsFragment extends Fragment {
    private ImageView newsImageBanner;
    private TextView  newsDetTitle, newsDetDes;
    private newsItem newsData;

    public NewsDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_details, container, false);
        // Missing arguments or a missing "newsData" entry cause a NullPointerException here; the
        // catch only logs it, so the fragment still returns its layout with the views left as
        // inflated.
        try {
            Bundle args=getArguments();
            newsData=args.getParcelable("newsData");
            newsImageBanner=v.findViewById(R.id.newsImageBanner);
            newsDetTitle=v.findViewById(R.id.newsDetTitle);
            newsDetDes=v.findViewById(R.id.newsDetDes);

            Glide.with(getActivity()).load(newsData.getImage()).into(newsImageBanner);
            newsDetTitle.setText(newsData.getTitle());
            newsDetDes.setText(newsData.getCont());
        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

}
