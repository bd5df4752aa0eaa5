/*
 * Receives sound search results and, while they still match the fragment's current query and the
 * fragment is attached, posts a SoundsDisplayRunnable on the UI thread to show them.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Sound;

import java.util.List;

class SoundsCallback extends DataCallback<List<Sound>> {
    final SearchRunnable searchRunnable;

    SoundsCallback(final SearchRunnable searchRunnable) {
        this.searchRunnable = searchRunnable;
    }

    @Override
    public void onDataAvailable(List<Sound> data) {
        if(!searchRunnable.fragment.query.equals(searchRunnable.query)) {
            return;
        }

        if(searchRunnable.fragment.getActivity() == null || searchRunnable.fragment.isDetached()) {
            return;
        }

        // The runnable keeps this callback so the adapter it builds can reach the fragment later.
        searchRunnable.fragment.getActivity().runOnUiThread(new SoundsDisplayRunnable(this, data));
    }
}
