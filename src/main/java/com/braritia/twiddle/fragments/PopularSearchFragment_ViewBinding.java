package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

/**
 * Looks up the loading view and both lists by id. This screen binds no click handlers.
 */
public class PopularSearchFragment_ViewBinding implements Unbinder {
    public PopularSearchFragment_ViewBinding(PopularSearchFragment target, View source) {
        target.loadingView = c_2.b(source, R.id.loading_layout, "field 'loadingView'", LoadingView.class);
        target.searchOpen = c_2.b(source, R.id.search_open, "field 'searchOpen'", RecyclerView.class);
        target.searchResults = c_2.b(source, R.id.search_results, "field 'searchResults'", RecyclerView.class);
    }
}
