/*
 * Takes the category id found for a recent-search entry and opens that category's posts, labelled
 * with the entry text.
 */
package com.braritia.twiddle.fragments;

import android.text.TextUtils;

import com.braritia.twiddle.activities.PostsViewFragment;
import com.braritia.twiddle.backend.DataCallback;

class PostSearchCallback extends DataCallback<String> {
    final SoundsFragment fragment;
    final String item;

    PostSearchCallback(final SoundsFragment fragment, final String item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onDataAvailable(String data) {
        // An empty or null id opens nothing and shows no message.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        PostsViewFragment.openPosts(fragment.getActivity(), data, 3, item);
    }
}
