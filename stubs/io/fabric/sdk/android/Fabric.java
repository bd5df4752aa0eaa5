// Stand-in for Fabric (the kit starter): starting kits only notes them in Logcat.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "Started " + kits.length + " kit(s) for " + context.getPackageName() + "; reports go to Logcat");
    }
}
