/*
 * Tests the push-notification service and the notification helper against Robolectric's
 * notification manager. Pushes are built from flat key/value pairs and passed to
 * onMessageReceived, and the test checks which notifications are posted, their texts, their
 * channels and the extras of the intents behind their taps. Channel checks assume the splash has
 * already run through openApp. The last test follows token refreshes from a guest to a signed-up
 * user and reads the stored token map back from the user's database document.
 */
package com.braritia.twiddle.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.SplashScreen;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.util.AppUtils;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.RemoteMessage;

import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class TwiddleMessagingServiceTest extends TwiddleTestCase {

    /**
     * Target type for DocumentSnapshot.toObject: its public field takes the document's
     * notificationTokens map.
     */
    public static class Tokens {
        public Map<String, Object> notificationTokens;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Starts the splash, which creates the notification channels, and then calls nextStarted() for
     * the activity that the splash starts.
     */
    private static void openApp() {
        start(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        nextStarted();
    }

    /**
     * Takes alternating keys and values: push("a", "1", "b", "2") gives a data bundle of a=1 and
     * b=2. An odd number of arguments throws on the last key.
     */
    private static RemoteMessage push(String... entries) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < entries.length; i += 2) bundle.putString(entries[i], entries[i + 1]);
        return new RemoteMessage(bundle);
    }

    @Test
    public void aPushWithANotificationIsShownAndItsTapOpensTheSplashWithTheData() {
        openApp();
        TwiddleMessagingService service = Robolectric.buildService(TwiddleMessagingService.class).create().get();

        // Both pushes carry gcm.n.e set to 1 and notification fields. The first also has an icon
        // value that is not a URL, and it must still be posted.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.notification.title", "Bruno liked your video",
                "gcm.notification.body", "Tap to see it", "gcm.notification.icon", "not a url",
                "target", "twiddle", "targetUid", "tw1"));
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.notification.title", "Chen follows you",
                "target", "user", "targetUid", "uChen"));

        // The two notifications are posted under ids 1 and 2, in the order the pushes arrived.
        assertEquals(2, shadowOf(notifications()).size());
        Notification first = shadowOf(notifications()).getNotification(1);
        assertEquals("Bruno liked your video", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to see it", first.extras.getString(Notification.EXTRA_TEXT));
        // The channel named on the notification must already exist, created by the splash.
        assertNotNull(notifications().getNotificationChannel(first.getChannelId()));
        // Tapping the second notification opens the splash with that push's target, its targetUid
        // and a notification flag set to true.
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("user", tap.getStringExtra("target"));
        assertEquals("uChen", tap.getStringExtra("targetUid"));
        assertTrue(tap.getBooleanExtra("notification", false));
        // The first notification keeps its own push data, so the tap extras of each notification
        // come from its own push.
        Intent firstTap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("twiddle", firstTap.getStringExtra("target"));
        assertEquals("tw1", firstTap.getStringExtra("targetUid"));
    }

    @Test
    public void dataOnlyPushesPostNothing() {
        openApp();
        TwiddleMessagingService service = Robolectric.buildService(TwiddleMessagingService.class).create().get();

        // Pushes with no notification fields, with or without a sendbird entry, must post nothing.
        service.onMessageReceived(push("message", "hi", "sendbird", "{\"channel\":{\"channel_url\":\"c1\"}}"));
        service.onMessageReceived(push("message", "no chat entry"));

        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theSplashCreatesBothChannelsAndAppNotificationsUseOne() {
        openApp();
        // The messaging channel uses high importance and the push channel uses default importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("twiddle_messaging").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications().getNotificationChannel("twiddle_push").getImportance());

        // The ready notification is posted under id 0, and its channel must already exist.
        NotificationHelper.showTwiddleReadyNotification(RuntimeEnvironment.getApplication(), "tw2");
        Notification ready = shadowOf(notifications()).getNotification(0);
        assertNotNull(notifications().getNotificationChannel(ready.getChannelId()));
        // Its first action's pending intent must not be cancelled, and its tap intent must carry
        // the post id under twiddle_id.
        assertFalse(shadowOf(ready.actions[0].actionIntent).isCanceled());
        assertEquals("tw2", shadowOf(ready.contentIntent).getSavedIntent().getStringExtra("twiddle_id"));
    }

    /**
     * Reads the user document once, settles so the success listener has run, and gives null when
     * the document has no token map.
     */
    private static Map<String, Object> tokensOf(String uid) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        DatabaseUtilities.usersCollection().document(uid).get().addOnSuccessListener(d -> doc[0] = d);
        settle();
        Tokens tokens = doc[0].toObject(Tokens.class);
        return tokens == null ? null : tokens.notificationTokens;
    }

    @Test
    public void aNewTokenReplacesTheOldOneForASignedInUser() {
        Context app = RuntimeEnvironment.getApplication();
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        TwiddleMessagingService service = Robolectric.buildService(TwiddleMessagingService.class).create().get();
        // A guest's new token is only kept in the preferences, which the final check shows never
        // reach the stored map.
        service.onNewToken("guest-token");
        settle();
        assertEquals("guest-token", AppUtils.getPreferenceOrEmpty(app, "notificationToken"));

        // Signs the guest out and signs up a new user, then waits up to 200 rounds for the chat
        // user and gives that uid a user document.
        TwiddleApp.getAuth().signOut();
        TwiddleApp.getAuth().createUserWithEmailAndPassword("mia@example.com", "secret12");
        for (int i = 0; i < 200 && SendBird.getCurrentUser() == null; i++) settle();
        String uid = TwiddleApp.getAuth().getUid();
        DatabaseUtilities.usersCollection().document(uid).set(java.util.Collections.singletonMap("username", "mia"));
        settle();
        service.onNewToken("token-one");
        settle();
        service.onNewToken("token-two");
        settle();
        // A null token is passed last; the preference must still hold token-two afterwards.
        service.onNewToken(null);
        settle();

        assertEquals("token-two", AppUtils.getPreferenceOrEmpty(app, "notificationToken"));
        Map<String, Object> tokens = tokensOf(uid);
        // The stored map holds the newest token only: token-one was replaced, and the guest token
        // is not there.
        assertTrue(tokens.containsKey("token-two"));
        assertFalse(tokens.containsKey("token-one"));
        assertFalse(tokens.containsKey("guest-token"));
    }
}
