// Stand-in for the Google Mobile Ads AdListener (ad events; only load failures ever happen here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
