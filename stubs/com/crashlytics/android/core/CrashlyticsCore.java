// Stand-in for CrashlyticsCore (the core kit) and its Builder: user identity goes to Logcat only.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    /** Sets the user e-mail attached to later reports. */
    public void setUserEmail(String email) {
        if (!disabled) Log.i(TAG, "User email: " + email);
    }

    /** Sets the user identifier attached to later reports. */
    public void setUserIdentifier(String identifier) {
        if (!disabled) Log.i(TAG, "User id: " + identifier);
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
