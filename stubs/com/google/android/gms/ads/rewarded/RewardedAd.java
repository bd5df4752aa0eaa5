// Stand-in for the Google Mobile Ads RewardedAd: it never loads (load reports "no fill" on the main thread),
// so it is never shown and no reward is ever earned.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class RewardedAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    /** Whether an ad is loaded and can be shown: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; with nothing loaded, nothing happens and the callback is never called. */
    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
