package com.braritia.twiddle.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Array adapter whose last entry is a hint: it is left out of the count, so the list never offers
 * it, while selecting position getCount() still shows it.
 */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
