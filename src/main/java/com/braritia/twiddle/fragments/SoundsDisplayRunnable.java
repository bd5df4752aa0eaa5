/*
 * Shows sound search results in SoundsFragment on the UI thread, either as a no-sounds message or
 * as a new SoundsAdapter in resultsRecycler.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.R;

import java.util.List;

class SoundsDisplayRunnable implements Runnable {
    final List sounds;
    final SoundsCallback callback;

    SoundsDisplayRunnable(SoundsCallback callback, List data) {
        this.callback = callback;
        sounds = data;
    }

    @Override
    public void run() {
        // An empty list leaves the previous adapter in place and changes only the loading view.
        if (sounds.size() == 0) {
            callback.searchRunnable.fragment.loadingView.setErrorText(callback.searchRunnable.fragment.getString(R.string.no_sounds));
            callback.searchRunnable.fragment.loadingView.setLoading(false);
        }else {
            callback.searchRunnable.fragment.loadingView.setLoading(true);
            // autoPreview is taken from the fragment's loadInitial field when the results are
            // displayed.
            callback.searchRunnable.fragment.resultsRecycler.setAdapter(
                new SoundsAdapter(this, callback.searchRunnable.fragment.getActivity(), sounds, callback.searchRunnable.fragment.loadInitial));
        }
    }
}
