/*
 * Listens to a follow-list id map and turns each change into a user load, keeping the list's
 * paging arguments so PagedCallback can ask for the next page.
 */
package com.braritia.twiddle.backend;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

final class PagedListener implements ValueEventListener {
    final int page;
    final int pageSize;
    /**
     * Raw DataCallback; PagedCallback passes it ArrayList<User> results.
     */
    final DataCallback callback;
    final androidx.fragment.app.Fragment fragment;
    final int type;
    final String userId;

    PagedListener(int page, int pageSize,
                         DataCallback callback, androidx.fragment.app.Fragment fragment,int type, String userId) {
        this.page = page;
        this.pageSize = pageSize;
        this.callback = callback;
        this.fragment = fragment;
        this.type = type;
        this.userId = userId;
    }


    @Override
    public void onDataChange(DataSnapshot idMapSnapshot) {
        DatabaseUtilities.loadUsersFromIdMap(idMapSnapshot, page, pageSize, new PagedCallback(PagedListener.this));
    }

    /**
     * A cancelled query is ignored, so the callback hears nothing.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
