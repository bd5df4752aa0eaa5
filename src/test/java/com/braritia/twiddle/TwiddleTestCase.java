/*
 * Subclasses drive the app through the helpers: start() brings an activity up, tap() clicks,
 * texts() and hasText() read the screen, storedUser() loads a record, and each waits with
 * settle(). newProcess() runs after every test and resets static state by reflection, so a class
 * or field missing from that list makes the teardown throw.
 */
package com.braritia.twiddle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/**
 * Runs the real app (TwiddleApp from the manifest) under Robolectric. Each test is a fresh install:
 * after it, the in-memory servers and the libraries' process-wide singletons are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public abstract class TwiddleTestCase {

    @After
    public void newProcess() throws Exception {
        // Removing the Firebase apps lets the next test's application initialise Firebase again.
        FirebaseApp.clearInstancesForTest();
        // Each listed class keeps its singleton in a static field named instance; with it null,
        // the next getInstance() builds a fresh one.
        for (String type : new String[] {"com.google.firebase.auth.FirebaseAuth",
                "com.google.firebase.database.FirebaseDatabase", "com.google.firebase.storage.FirebaseStorage",
                "com.crashlytics.android.Crashlytics", "nl.bravobit.ffmpeg.FFmpeg",
                "com.garvonia.androidpermissions.PermissionManager"}) {
            setStatic(type, "instance", null);
        }
        // The field holds the AtomicBoolean itself, so the same object is kept and only set to
        // true.
        Field processing = Class.forName("com.braritia.twiddle.media.VideoProcessor").getDeclaredField("processingDone");
        processing.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) processing.get(null)).set(true);
        setStatic("com.braritia.twiddle.backend.DatabaseUtilities", "favouriteSoundIds", null);
        // Both WorkManager instances are cleared so the next application start initialises
        // WorkManager again.
        setStatic("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
        setStatic("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
        // Every field is read as static, and any Map or Collection found is emptied in place;
        // other fields keep their values apart from the two set below.
        Class<?> chat = Class.forName("com.sendbird.android.ChatServer");
        for (Field field : chat.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            if (value instanceof Collection) ((Collection<?>) value).clear();
        }
        setStatic("com.sendbird.android.ChatServer", "initialized", false);
        setStatic("com.sendbird.android.ChatServer", "connectedUserId", null);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main looper and the app's background work run for a while. */
    protected static void settle() {
        // Ten rounds of a 5 ms sleep and 100 ms of looper time, about one second of main-looper
        // time per call.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next activity that the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A user's tap: ButterKnife lets one click through per main-looper turn, so the looper runs after it. */
    protected static void tap(android.view.View view) {
        // The static enabled flag is set to true before each click, so a click right after an
        // earlier one is not dropped.
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        // Running the main looper afterwards executes what the click posted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Every text shown under the view, each followed by "|". */
    protected static String texts(android.view.View view) {
        // A TextView ends the descent, and visibility is not checked, so hidden texts are
        // included; an empty text still adds "|".
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Whether a TextView below view shows exactly text. */
    protected static boolean hasText(android.view.View view, String text) {
        // The leading "|" makes every entry bounded on both sides: for "Sign in|OK|", "OK" matches
        // but "in" does not.
        return ("|" + texts(view)).contains("|" + text + "|");
    }

    /** The user record as the app loads it. */
    protected static User storedUser(String uid) {
        // The one-element array lets the callback store the result; null comes back if the
        // callback has not run within one settle().
        User[] user = new User[1];
        DatabaseUtilities.loadUser(uid, new DataCallback<User>() {
            @Override
            public void onDataAvailable(User data) {
                user[0] = data;
            }
        });
        settle();
        return user[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is
        // settled.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
