// Stand-in for the Google Mobile Ads MediaContent (media of a native ad; no ad ever loads here).
package com.google.android.gms.ads;

public interface MediaContent {
}
