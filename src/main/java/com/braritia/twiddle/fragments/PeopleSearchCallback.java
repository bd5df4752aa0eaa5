/*
 * Shows user search results for a non-empty query in PeopleFragment's resultsRecycler, or a
 * no-users message when the list is empty.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.ProfilesAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.User;

import java.util.List;

class PeopleSearchCallback extends DataCallback<List<User>> {
    final PeopleFragment fragment;
    final String query;

    PeopleSearchCallback(final PeopleFragment fragment, final String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onDataAvailable(final List<User> data) {
        // Only a result for the query the fragment still holds may update the views, as in the
        // recent-users callback.
        if(!fragment.query.equals(query)) {
            return;
        }
        if(fragment.getContext() == null || fragment.isDetached()) {
            return;
        }

        // On an empty result the previous adapter stays in resultsRecycler; only the loading view
        // changes.
        if (data.size() == 0) {
            fragment.loadingView.setErrorText(fragment.getString(R.string.no_users));
            fragment.loadingView.setLoading(false);
        }else {
            fragment.loadingView.setLoading(true);
            fragment.resultsRecycler.setAdapter(new ProfilesAdapter(data, fragment, fragment.getActivity(),false, false, true));
        }
    }
}
