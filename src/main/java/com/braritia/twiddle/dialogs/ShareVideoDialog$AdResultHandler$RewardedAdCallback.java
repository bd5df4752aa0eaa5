package com.braritia.twiddle.dialogs;

import com.google.android.gms.ads.t.a_2;
import com.google.android.gms.ads.t.c_2;
import com.braritia.twiddle.navigation.AdContainer;

/**
 * Decides the watermark once the ad flow ends. Only a reward recorded beforehand removes it.
 */
class ShareVideoDialog$AdResultHandler$RewardedAdCallback extends c_2 {
    final ShareVideoDialog$AdResultHandler this$1;
    boolean rewarded = false;

    ShareVideoDialog$AdResultHandler$RewardedAdCallback(ShareVideoDialog$AdResultHandler handler) {
        super();
        this.this$1 = handler;
    }

    /*
     * The user earned the reward
     */
    @Override
    public void a(a_2 rewardItem) {
        // Read in a(). It stays false unless this runs first.
        rewarded = true;
    }

    @Override
    public void a() {
        // Watermark removal is switched on for a rewarded save and off otherwise. A new ad is
        // loaded only on the unrewarded path.
        if (rewarded) {
            //If it was rewarded, we save without the watermark
            this$1.dialog.listener.setWatermarkRemoved(true);
            ShareVideoDialog.startSaveWithProgress(this$1.dialog, this$1.callback, false);
        } else {
            this$1.dialog.listener.setWatermarkRemoved(false);
            //If not rewarded, save with the watermark
            ShareVideoDialog.startSaveWithProgress(this$1.dialog, this$1.callback, true);
            //Load a new ad
            if (this$1.dialog.getActivity() instanceof AdContainer) {
                ((AdContainer) this$1.dialog.getActivity()).loadRewardedAd();
            }
        }
    }

    @Override
    public void a(int errorCode) {
        // An ad error takes the shared failure path, which shows a toast, saves without the
        // watermark and loads a new ad.
        this$1.failure.run();
    }
}
