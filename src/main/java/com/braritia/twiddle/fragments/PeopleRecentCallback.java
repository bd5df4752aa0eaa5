/*
 * Shows the recent users that PeopleFragment loads for the empty query in popularRecycler,
 * ignoring results whose query no longer matches the fragment's current one.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.adapters.ProfilesAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.User;

import java.util.ArrayList;

class PeopleRecentCallback extends DataCallback<ArrayList<User>> {
    final PeopleFragment fragment;
    final String query;

    PeopleRecentCallback(final PeopleFragment fragment, final String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onDataAvailable(final ArrayList<User> data) {
        // The fragment's query may have changed during loading; e.g. a reply to a "" request that
        // arrives after the user typed "an" is dropped.
        if (!query.equals(fragment.query)) {
            return;
        }

        if (fragment.getContext() == null || fragment.isDetached()) {
            return;
        }

        // Each accepted result replaces the previous adapter, set directly on the calling thread
        // without runOnUiThread.
        fragment.peopleAdapter = new ProfilesAdapter(data, fragment, fragment.getActivity(),false, false, true);
        fragment.popularRecycler.setAdapter(fragment.peopleAdapter);
        fragment.loadingView.setLoading(true);
    }

    @Override
    public void onDataError(final String error) {
        if (!query.equals(fragment.query)) {
            return;
        }

        fragment.loadingView.setLoading(false);
    }
}
