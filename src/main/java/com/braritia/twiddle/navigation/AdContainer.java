package com.braritia.twiddle.navigation;

/**
 * Implementers supply the size from getAdSize and free held resources in release.
 */
public interface AdContainer {
    public com.google.android.gms.ads.rewarded.RewardedAd getAdSize();

    public void release();
}
