/*
 * Forwards loaded follow-list users to the listener's callback. On the "new" error it reloads the
 * list one page further, and any other error is dropped.
 */
package com.braritia.twiddle.backend;

import com.braritia.twiddle.model.User;

import java.util.ArrayList;

class PagedCallback extends  DataCallback<ArrayList<User>>{
   final PagedListener listener;

    PagedCallback(PagedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataAvailable(ArrayList<User> data) {
        listener.callback.onDataAvailable(data);
    }

    @Override
    public void onDataError(String error) {

        if (error.equals("new")) {
            DatabaseUtilities.loadFollowListUsers(listener.fragment, listener.type,
                    listener.userId, listener.pageSize, listener.page + 1, listener.callback);
        }
    }
}
