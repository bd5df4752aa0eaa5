// Stand-in for the Google Mobile Ads UnifiedNativeAd (an ad's assets); the stand-in never makes one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {
    /** Advertiser name, or null. */
    public abstract String getAdvertiser();

    /** Body text. */
    public abstract String getBody();

    /** Call-to-action text. */
    public abstract String getCallToAction();

    /** Headline. */
    public abstract String getHeadline();

    /** Icon, or null. */
    public abstract NativeAd.Image getIcon();

    /** Media (image or video) content. */
    public abstract MediaContent getMediaContent();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
