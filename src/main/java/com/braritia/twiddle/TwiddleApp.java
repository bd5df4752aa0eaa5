/*
 * Application subclass that sets up crash reporting, chat, ads, fonts, background work and
 * Firebase when the process starts, and hands out shared clients that are created on first use.
 * onCreate registers an auth listener. On a non-anonymous sign-in it stores a notification token
 * in the database. Signed-in users reach fetchRemoteConfig through RemoteConfigCallback, and
 * signed-out users call it directly. fetchRemoteConfig applies fetch settings and in-app defaults
 * before fetch-and-activate, then connects or disconnects chat according to the
 * social_media_enabled flag. fetchLocation writes the last known location into AppSession. The
 * static getters create their object on first call and use no locking.
 */
package com.braritia.twiddle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sendbird.android.SendBird;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class TwiddleApp extends MultiDexApplication {

    /**
     * Cached auth client. getAuth fills it on demand and onCreate assigns it too. fetchUserToken
     * reads the field directly, so it depends on one of those having run first.
     */
    private static FirebaseAuth firebaseAuth;
    private static FirebaseDatabase database;
    private static OkHttpClient okHttpClient;
    /**
     * Per instance rather than static because it is built from this Application. It is created the
     * first time fetchLocation gets past the permission check.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Shared video proxy cache, built on the first getCache call.
     */
    private static HttpProxyCacheServer cache;

    public static FirebaseAuth getAuth() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }

        return firebaseAuth;
    }

    /**
     * Built once with 4-second connect and read timeouts and a pool that keeps at most 4 idle
     * connections alive for 30 seconds. Every later call returns the same client.
     */
    public static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(4, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(4, 30, TimeUnit.SECONDS))
                    .build();
        }

        return okHttpClient;
    }

    /**
     * Firebase requires persistence to be switched on before the database instance is used for
     * anything else, or setPersistenceEnabled throws. So it is set right after getInstance, and
     * only on the first call.
     */
    public static FirebaseDatabase getDatabase() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
        }

        return database;
    }

    public static FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }

    /**
     * Also true when nobody is signed in, so a signed-out state counts as anonymous. isSignedOut
     * is the narrower test.
     */
    public static boolean isAnonymous() {
        return getAuth().getCurrentUser() == null || getAuth().getCurrentUser().isAnonymous();
    }

    public static boolean isSignedOut() {
        return getAuth().getCurrentUser() == null;
    }

    /**
     * Crash reporting is set up first so that failures in the later steps can be logged.
     * super.onCreate is called only after every library below has been initialised.
     */
    @Override
    public void onCreate() {
        Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        // Keeps the crash reporter core enabled explicitly.
        coreBuilder.disabled(false);
        crashlyticsBuilder.core(coreBuilder.build());

        Fabric.with(this, crashlyticsBuilder.build());
        SendBird.init("", this);

        try {
            // A VM policy built with no options detects nothing, so this replaces whatever VM
            // checks the process had.
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Allows file:// URIs to be handed to other apps on Android N and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is not in the public SDK, so it is looked up by reflection and
                // invoked as a static method with a null receiver. If the lookup or the call
                // fails, the error is only logged and start-up goes on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        // Note: Always try to get location at start of app.
        fetchLocation(null);

        MobileAds.initialize(this, "");
        VideoProcessor.isFfmpegReady(this);

        // Firebase calls this once when it is registered, with the current state, and again on
        // every sign-in, sign-out or user change.
        getAuth().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    // Tags later crash reports with the current user's email and uid.
                    Crashlytics.getInstance().core.setUserEmail(firebaseAuth.getCurrentUser().getEmail());
                    Crashlytics.getInstance().core.setUserIdentifier(firebaseAuth.getUid());

                    // Anonymous users get no notification token registration, but they still reach
                    // the analytics and remote-config step below.
                    if (!firebaseAuth.getCurrentUser().isAnonymous()) {
                        //Get the Firebase notification token
                        String notificationToken = AppUtils.getPreferenceOrEmpty(getApplicationContext(), "notificationToken");
                        // A token saved in preferences wins. The instance-id lookup is only the
                        // fallback, and it can return null before a token has been generated; the
                        // next check covers that case.
                        if (TextUtils.isEmpty(notificationToken)) {
                            notificationToken = FirebaseInstanceId.getInstance().getToken();
                        }

                        if (!TextUtils.isEmpty(notificationToken)) {
                            // The flag is whatever remote config holds at this moment, activated
                            // values or defaults. It decides which of the two database helpers
                            // records the token.
                            if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
                                DatabaseUtilities.addNotificationToken(notificationToken, firebaseAuth.getCurrentUser().getUid());

                            } else {
                                DatabaseUtilities.updateNotificationToken(firebaseAuth.getCurrentUser().getUid(), notificationToken);
                            }
                        }
                    }

                    // For signed-in users, the remote-config fetch is reached through
                    // RemoteConfigCallback, which is handed to the analytics step.
                    AppUtils.setAnalyticsUserProperties(getApplicationContext(), new RemoteConfigCallback(TwiddleApp.this));

                } else {
                    TwiddleApp.fetchRemoteConfig(getApplicationContext());
                }
            }
        });

        // FirebaseAuth.getInstance returns the default instance, the same one getAuth already
        // cached, so the client in use does not change.
        firebaseAuth = FirebaseAuth.getInstance();

        // The default font is installed into view inflation only above KitKat (API 19). On KitKat
        // and older, views inflate with their normal fonts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            io.github.inflationx.viewpump.ViewPump.Builder viewPumpBuilder = io.github.inflationx.viewpump.ViewPump.builder();

            // Every inflated text view gets the Avenir asset as its default font, unless its
            // fontPath attribute names another one.
            viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/AvenirLTStd-Medium.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
            ));

            io.github.inflationx.viewpump.ViewPump.init(viewPumpBuilder.build());
        }

        // No library start-up provider runs here: the app initialises what it uses.
        FacebookSdk.sdkInitialize(this);
        // WorkManager is built by hand with the package name as its default process, so work is
        // scheduled in the app's main process.
        WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        FirebaseApp.initializeApp(this);
        FirestoreSetup.configure();

        super.onCreate();
    }

    /**
     * Returns one proxy server per process. The context passed on the first call builds it;
     * contexts passed on later calls are ignored.
     */
    public static HttpProxyCacheServer getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }

        return cache;
    }

    /**
     * Steps run in a fixed order. Analytics properties come first. Then the settings and the
     * in-app XML defaults are applied together. whenAllComplete waits for both tasks whether or
     * not they succeed, and only then does fetchAndActivate start. That way the fetch honours the
     * interval below, and defaults are in place if the fetch fails.
     */
    public static void fetchRemoteConfig(final Context context) {
        AppUtils.setAnalyticsUserProperties(context, new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean done) {
                final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder();
                // The server is contacted at most once per 3600 seconds (one hour). Calls inside
                // that window keep the values already cached.
                settings.setMinimumFetchIntervalInSeconds(3600L);

                com.google.android.gms.tasks.Tasks.whenAllComplete(
                        remoteConfig.setConfigSettingsAsync(settings.build()),
                        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                ).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                    @Override
                    public void onComplete(Task<List<Task<?>>> setupTask) {
                        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> configTask) {
                                // A failed fetch is logged but does not stop the flow. The flag
                                // below then comes from previously activated values or the XML
                                // defaults.
                                if (!configTask.isSuccessful()) {
                                    Crashlytics.logException(configTask.getException());
                                }

                                // Chat follows the flag. When it is on, the notification token is
                                // registered for messaging. When it is off, the app disconnects
                                // from SendBird with an empty completion handler.
                                if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
                                    MessagingUtilities.registerNotificationToken(context);

                                } else {
                                    SendBird.disconnect(() -> {
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Passes the callback a freshly issued ID token, or null when nobody is signed in or the token
     * request fails. The null for a signed-out user is delivered at once. Every other result
     * arrives when the task completes. Passing true forces the server to issue a new token instead
     * of returning a cached one.
     */
    public static void fetchUserToken(final DataCallback<String> callback) {
        if (firebaseAuth.getCurrentUser() == null) {
            callback.onDataAvailable(null);
            return;
        }

        firebaseAuth.getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> tokenTask) {
                if (tokenTask.isSuccessful()) {
                    callback.onDataAvailable(tokenTask.getResult().getToken());

                } else {
                    Crashlytics.logException(tokenTask.getException());
                    callback.onDataAvailable(null);
                }
            }
        });
    }

    private static HttpProxyCacheServer createCache(Context context) {
        HttpProxyCacheServer.Builder cacheBuilder = new HttpProxyCacheServer.Builder(context);
        // 1024 × 1024 × 256 = 268,435,456 bytes, a 256 MB cap on video cached in the app's cache
        // directory.
        cacheBuilder.maxCacheSize(1024L * 1024 * 256);
        cacheBuilder.cacheDirectory(context.getCacheDir());
        return cacheBuilder.build();
    }

    /**
     * Needs coarse or fine location permission. With neither, it reports null without asking for
     * permission and leaves AppSession unchanged. Otherwise it reads the last known fix, stores it
     * in AppSession and passes it on. The callback is optional; onCreate passes null only to fill
     * AppSession.
     */
    public void fetchLocation(final DataCallback<Location> callback) {
        // Because of the &&, the method stops only when both permissions are missing; holding
        // either one is enough to continue.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onDataAvailable(null);
            }
            return;
        }

        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }

        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {

            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful()) {
                    // A successful task can still carry a null location when the device has no
                    // fix, and that null overwrites any earlier value.
                    AppSession.getInstance().location = task.getResult();

                    if (callback != null) {
                        callback.onDataAvailable(AppSession.getInstance().location);
                    }

                } else {
                    Crashlytics.logException(task.getException());

                    if (callback != null) {
                        callback.onDataAvailable(null);
                    }
                }
            }
        });
    }
}
