// Stand-in for Fabric (the kit starter): starting kits only notes them in Logcat.
package e.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class c_2 {
    public static void a(Context context, Crashlytics... kits) {
        Log.i("Fabric", "Started " + kits.length + " kit(s) for " + context.getPackageName() + "; reports go to Logcat");
    }
}
