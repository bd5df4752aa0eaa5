// Stand-in for the Crashlytics static reporting helper: reports are written to Logcat only.
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    public static void a(Throwable throwable) {
        Log.e(Crashlytics.TAG, "Non-fatal exception", throwable);
    }

    public static void a(String message) {
        Log.i(Crashlytics.TAG, String.valueOf(message));
    }
}
