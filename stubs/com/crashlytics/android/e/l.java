// Stand-in for CrashlyticsCore (the core kit) and its Builder: user identity goes to Logcat only.
package com.crashlytics.android.e;

import android.util.Log;

public class l {
    private static final String TAG = "Crashlytics";

    private final boolean disabled;

    l(boolean disabled) {
        this.disabled = disabled;
    }

    /** Sets the user e-mail attached to later reports. */
    public void b(String email) {
        if (!disabled) Log.i(TAG, "User email: " + email);
    }

    /** Sets the user identifier attached to later reports. */
    public void c(String identifier) {
        if (!disabled) Log.i(TAG, "User id: " + identifier);
    }

    public static class d_2 {
        private boolean disabled;

        public d_2 a(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public l a() {
            return new l(disabled);
        }
    }
}
