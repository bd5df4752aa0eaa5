// Stand-in for the Google Mobile Ads NativeAdOptions and its Builder (options of a native ad request, never sent).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    NativeAdOptions() {
    }

    public static class Builder {
        /** One display option of the request. */
        public Builder a(int value) {
            return this;
        }

        /** Another display option of the request. */
        public Builder c(int value) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
