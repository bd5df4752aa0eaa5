/*
 * Generated view binding that fills PopularSearchFragment's loading view and its two
 * RecyclerViews, the tag list and the search results, from the inflated layout. It sets no click
 * handlers, and unbind() does nothing.
 */
package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class PopularSearchFragment_ViewBinding implements Unbinder {
    public PopularSearchFragment_ViewBinding(PopularSearchFragment target, View source) {
        // A missing id throws here instead of leaving the field null.
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingView'", LoadingView.class);
        target.searchOpen = Utils.findRequiredViewAsType(source, R.id.search_open, "field 'searchOpen'", RecyclerView.class);
        target.searchResults = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'searchResults'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
