/*
 * Receives the sound category list that SearchRunnable loads for an empty query and shows it in
 * that runnable's SoundsFragment. Both the result and the error are dropped when the runnable's
 * query no longer matches the fragment's current query, so only the latest typed text updates the
 * screen.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.adapters.TwiddleListAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.SoundCategory;

import java.util.ArrayList;

class CategoriesCallback extends DataCallback<ArrayList<SoundCategory>> {
    final SearchRunnable searchRunnable;

    CategoriesCallback(final SearchRunnable searchRunnable) {
        this.searchRunnable = searchRunnable;
    }

    @Override
    public void onDataAvailable(final ArrayList<SoundCategory> data) {
        // A newer query typed during loading makes this result stale; e.g. a request made for ""
        // is ignored once the fragment holds "pi".
        if(!searchRunnable.query.equals(searchRunnable.fragment.query)) {
            return;
        }

        if(searchRunnable.fragment.getActivity() == null || searchRunnable.fragment.isDetached()) {
            return;
        }

        // Adapters and recyclers are changed only on the UI thread, through the fragment's
        // activity.
        searchRunnable.fragment.getActivity().runOnUiThread(() -> {
            searchRunnable.fragment.loadingView.setLoading(true);
            searchRunnable.fragment.categoryAdapter = new TwiddleListAdapter(data, searchRunnable.fragment, searchRunnable.fragment.getActivity(), false);
            // categoryAdapter and popularAdapter are separate instances over the same list, one for
            // each recycler.
            searchRunnable.fragment.popularAdapter = new TwiddleListAdapter(data, searchRunnable.fragment, searchRunnable.fragment.getActivity(), false);
            searchRunnable.fragment.newRecycler.setAdapter(searchRunnable.fragment.categoryAdapter);
            searchRunnable.fragment.popularRecycler.setAdapter(searchRunnable.fragment.popularAdapter);
        });
    }

    @Override
    public void onDataError(final String error) {
        if(!searchRunnable.query.equals(searchRunnable.fragment.query)) {
            return;
        }

        // Unlike the success path, this call is made directly on the calling thread and not
        // through runOnUiThread.
        searchRunnable.fragment.loadingView.setLoading(false);
    }
}
