/*
 * Shows strings in the platform's one-line list layout and sets each row's text to the grey_search
 * color every time getView returns a view, new or recycled.
 */
package com.braritia.twiddle.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braritia.twiddle.R;

import java.util.List;

public class GreyTextArrayAdapter extends ArrayAdapter<String> {

    public GreyTextArrayAdapter(Context context, List<String> strings) {
        super(context, android.R.layout.simple_list_item_1, strings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTextColor(getContext().getResources().getColor(R.color.grey_search));
        return view;
    }
}
