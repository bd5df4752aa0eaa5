package com.braritia.twiddle.navigation;

/**
 * Implementers hand out their rewarded ad from getRewardedAd and load a new one in loadRewardedAd.
 */
public interface AdContainer {
    public com.google.android.gms.ads.rewarded.RewardedAd getRewardedAd();

    public void loadRewardedAd();
}
