// Stand-in for the Google Mobile Ads entry point: the ad service is not reached; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /** Initialises the ad service (here: only notes that ads are off). */
    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "Mobile ads stand-in: no ad will load");
    }
}
