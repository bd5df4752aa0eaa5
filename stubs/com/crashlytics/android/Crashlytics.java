// Stand-in for the Crashlytics crash-reporting kit: nothing is sent anywhere; every report is written to Logcat.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    static final String TAG = "Crashlytics";

    private static Crashlytics instance;

    /** The core kit of this instance (user identity, enable switch). */
    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The instance last built (the one handed to Fabric), or a default one. */
    public static Crashlytics getInstance() {
        synchronized (Crashlytics.class) {
            if (instance == null) {
                instance = new Crashlytics(new CrashlyticsCore.Builder().build());
            }
            return instance;
        }
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, String.valueOf(tag), String.valueOf(message));
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            Crashlytics built = new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
            synchronized (Crashlytics.class) {
                instance = built;
            }
            return built;
        }
    }
}
