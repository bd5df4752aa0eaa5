// Stand-in for the Google Mobile Ads RewardedAdCallback (events of a shown rewarded ad; none happen here).
package com.google.android.gms.ads.t;

public abstract class c_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad could not be shown. */
    public void a(int errorCode) {
    }

    /** The user earned the reward. */
    public void a(a_2 reward) {
    }
}
