// Stand-in for the Google Mobile Ads RewardItem (the reward of a rewarded ad; never given here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
