package com.braritia.twiddle.navigation;

/**
 * Implementers supply the size from getAdSize and free held resources in release.
 */
public interface AdContainer {
    public com.google.android.gms.ads.t.b_2 getAdSize();

    public void release();
}
