// Stand-in for the Google Mobile Ads UnifiedNativeAd (an ad's assets); the stand-in never makes one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {
    /** Advertiser name, or null. */
    public abstract String a();

    /** Body text. */
    public abstract String b();

    /** Call-to-action text. */
    public abstract String c();

    /** Headline. */
    public abstract String d();

    /** Icon, or null. */
    public abstract NativeAd.Image e();

    /** Media (image or video) content. */
    public abstract MediaContent g();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
