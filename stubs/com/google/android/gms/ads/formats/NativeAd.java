// Stand-in for the Google Mobile Ads NativeAd (only its Image asset type is used; no ad ever loads here).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        /** The image itself. */
        public abstract Drawable getDrawable();
    }
}
