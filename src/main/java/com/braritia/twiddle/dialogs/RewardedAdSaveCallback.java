package com.braritia.twiddle.dialogs;

import com.google.android.gms.ads.t.a_2;
import com.google.android.gms.ads.t.c_2;
import com.braritia.twiddle.navigation.AdContainer;

/**
 * Decides the watermark once the ad flow ends. Only a reward recorded beforehand removes it.
 */
class RewardedAdSaveCallback extends c_2 {
    final AdResultHandler handler;
    boolean rewarded = false;

    RewardedAdSaveCallback(AdResultHandler handler) {
        super();
        this.handler = handler;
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
            handler.dialog.listener.setWatermarkRemoved(true);
            ShareVideoDialog.startSaveWithProgress(handler.dialog, handler.callback, false);
        } else {
            handler.dialog.listener.setWatermarkRemoved(false);
            //If not rewarded, save with the watermark
            ShareVideoDialog.startSaveWithProgress(handler.dialog, handler.callback, true);
            //Load a new ad
            if (handler.dialog.getActivity() instanceof AdContainer) {
                ((AdContainer) handler.dialog.getActivity()).loadRewardedAd();
            }
        }
    }

    @Override
    public void a(int errorCode) {
        // An ad error takes the shared failure path, which shows a toast, saves without the
        // watermark and loads a new ad.
        handler.failure.run();
    }
}
