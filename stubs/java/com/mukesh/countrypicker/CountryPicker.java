// A small working replacement of the country-picker library (com.mukesh.countrypicker), written from the app's calls.
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A dialog listing the given countries as "name dialCode" rows; tapping one tells the listener. */
public class CountryPicker extends DialogFragment {
    /**
     * The list starts empty, so the dialog shows no rows until setCountriesList is called, unlike
     * the library's picker, which fills itself with every country.
     */
    private List<Country> countries = new ArrayList<>();
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(getArguments().getString("dialogTitle"));
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 16);
        root.addView(title);
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_list_item_1, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Country c = getItem(position);
                row.setText(c.getName() + " " + c.getDialCode());
                row.setCompoundDrawablesWithIntrinsicBounds(c.getFlag(), 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country c = countries.get(position);
                if (listener != null) listener.onSelectCountry(c.getName(), c.getCode(), c.getDialCode(), c.getFlag());
            }
        });
        root.addView(list);
        return root;
    }
}
