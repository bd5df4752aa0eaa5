// Stand-in for the Google Mobile Ads RewardedAdCallback (events of a shown rewarded ad; none happen here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    /** The ad was closed. */
    public void onRewardedAdClosed() {
    }

    /** The ad could not be shown. */
    public void onRewardedAdFailedToShow(int errorCode) {
    }

    /** The user earned the reward. */
    public void onUserEarnedReward(RewardItem reward) {
    }
}
