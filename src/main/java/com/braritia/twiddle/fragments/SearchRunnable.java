/*
 * Runs 800 ms after SoundsFragment.accept and, if the fragment is still attached and its query
 * unchanged, loads either the sound categories or sound search results. The callbacks it creates
 * reach the fragment and the original query through it.
 */
package com.braritia.twiddle.fragments;

import android.text.TextUtils;
import android.view.View;

import com.braritia.twiddle.backend.DatabaseUtilities;

class SearchRunnable implements Runnable {
    final SoundsFragment fragment;
    final String query;

    SearchRunnable(SoundsFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        if(fragment.getActivity() == null || fragment.isDetached()) {
            return;
        }
        if(!fragment.query.equals(query)) {
            return;
        }
        // The category view is used only for an empty query when there are no arguments or
        // LOAD_INITIAL is true; e.g. an empty query with LOAD_INITIAL false still goes to
        // searchSounds.
        if(TextUtils.isEmpty(fragment.query) && (fragment.getArguments() == null || fragment.getArguments().getBoolean("LOAD_INITIAL"))) {
            fragment.searchResultsView.setVisibility(View.GONE);
            fragment.searchOpenView.setVisibility(View.VISIBLE);
            DatabaseUtilities.loadSoundCategoryList(fragment.getContext(), new CategoriesCallback(this));
        } else {
            fragment.searchResultsView.setVisibility(View.VISIBLE);
            fragment.searchOpenView.setVisibility(View.GONE);
            // At most 20 sounds are requested.
            DatabaseUtilities.searchSounds(fragment.getContext(), fragment.query, 20, new SoundsCallback(this));
        }
    }
}
