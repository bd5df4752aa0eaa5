/*
 * Delivers post search results to PopularSearchFragment, discarding results for an outdated query
 * and switching to the UI thread before touching views.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Twiddle2;

import java.util.List;

class PopularSearchCallback extends DataCallback<List<Twiddle2>> {
    final PopularSearchFragment fragment;
    final String query;

    PopularSearchCallback(final PopularSearchFragment fragment, final String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onDataError(String message) {
        // Errors are not checked against the current query, so a failure of an older request still
        // shows the no-posts text.
        fragment.loadingView.setErrorText(fragment.getString(R.string.no_posts));
        fragment.loadingView.setLoading(false);
    }

    @Override
    public void onDataAvailable(List<Twiddle2> data) {
        if(!fragment.query.equals(query)) {
            return;
        }

        if(fragment.getActivity() == null || fragment.isDetached()) {
            return;
        }

        fragment.getActivity().runOnUiThread(() -> {
            // showResults runs in both branches, so an empty list also replaces the results shown
            // before, and then the message appears.
            if (data.size() == 0) {
                fragment.showResults(data);
                fragment.loadingView.setErrorText(fragment.getString(R.string.no_posts));
                fragment.loadingView.setLoading(false);
            }else {
                fragment.loadingView.setLoading(true);
                fragment.showResults(data);
            }
        });
    }
}
