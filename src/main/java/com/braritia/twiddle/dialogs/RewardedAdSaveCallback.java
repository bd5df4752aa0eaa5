package com.braritia.twiddle.dialogs;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.braritia.twiddle.navigation.AdContainer;

/**
 * Decides the watermark once the ad flow ends. Only a reward recorded beforehand removes it.
 */
class RewardedAdSaveCallback extends RewardedAdCallback {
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
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Read in onRewardedAdClosed(). It stays false unless this runs first.
        rewarded = true;
    }

    @Override
    public void onRewardedAdClosed() {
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
    public void onRewardedAdFailedToShow(int errorCode) {
        // An ad error takes the shared failure path, which shows a toast, saves without the
        // watermark and loads a new ad.
        handler.failure.run();
    }
}
