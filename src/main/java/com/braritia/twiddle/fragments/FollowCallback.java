/*
 * Handles a Boolean result for the user shown in ProfileFragment; a false result unfollows that
 * user and rolls back the follow state and the follower counter on screen.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.util.AppUtils;

class FollowCallback extends DataCallback<Boolean> {
    final ProfileFragment fragment;
    FollowCallback(final ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataAvailable(final Boolean data) {
        // A true result changes nothing. The counter is decremented locally and reformatted, not
        // reloaded.
        if (!data) {
            DatabaseUtilities.unfollowUser(fragment.user.id);
            fragment.updateFollowState(false);
            fragment.followerCount--;
            fragment.followers.setText(AppUtils.formatCount(fragment.followerCount));
        }
    }
}
