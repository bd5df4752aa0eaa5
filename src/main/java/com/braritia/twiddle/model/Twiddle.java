/*
 * Post model. Fields without @Exclude are the ones Firestore maps, while id, likes and
 * usersMentionedIds are kept out of that mapping and set separately, with id set through setId.
 */
package com.braritia.twiddle.model;

import com.google.firebase.firestore.Exclude;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;

import java.util.List;

public class Twiddle {
    public String text;

    @Exclude
    public String usersMentionedIds;
    @Exclude
    public String id;
    @Exclude
    public List<String> likes;
    public String postedById;
    public long timeShared;
    User cached_user;

    public Twiddle() {
    }

    public void getUser(DataCallback<User> callback) {
        // The first call loads the poster by postedById and keeps the result, and later calls
        // answer at once from the cache. Calls made before the first load finishes each start a
        // load of their own.
        if (cached_user == null)
            DatabaseUtilities.loadUser(postedById, new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    cached_user = user;
                    callback.onDataAvailable(user);
                }
            });
        else
            callback.onDataAvailable(cached_user);
    }

    @Exclude
    public Twiddle setId(String id) {
        this.id = id;
        return this;
    }
}
