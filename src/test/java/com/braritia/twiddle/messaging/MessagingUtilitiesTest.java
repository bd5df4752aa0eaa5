/*
 * Checks how the app links signed-in users to the SendBird chat service. A splash start connects a
 * signed-in user and sets the sendBirdEnabled flag on their stored user record, a guest sign-in
 * leaves no chat user, and listing conversations without a chat connection reports the connection
 * error through the callback. Sign-up, chat connection and database writes finish asynchronously,
 * so the tests poll with settle in bounded loops.
 */
package com.braritia.twiddle.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.SplashScreen;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;

import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

public class MessagingUtilitiesTest extends TwiddleTestCase {

    /**
     * Reads the stored user again on every call, so the polling loop below sees the flag as it is
     * now and not a stale copy.
     */
    private static User load(String uid) {
        return storedUser(uid);
    }

    @Test
    public void startingTheAppRegistersASignedInUserWithTheChat() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("olga@example.com", "secret12");
        // Waits up to 200 rounds for the sign-up to produce a connected chat user.
        for (int i = 0; i < 200 && SendBird.getCurrentUser() == null; i++) settle();
        String uid = TwiddleApp.getAuth().getUid();
        // Stores a user document with a username for the new uid before the splash start.
        DatabaseUtilities.usersCollection().document(uid).set(Collections.singletonMap("username", "olga"));
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "notificationToken", "fcm-olga");
        // Disconnects the chat again, so the asserted chat user can only come from the splash
        // start and not from the sign-up above.
        SendBird.disconnect(() -> { });
        settle();

        start(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // Polls up to 100 rounds for the splash start to set the flag on the stored user.
        for (int i = 0; i < 100 && !load(uid).sendBirdEnabled; i++) settle();

        assertEquals(uid, SendBird.getCurrentUser().getUserId());
        assertEquals(true, load(uid).sendBirdEnabled);
    }

    @Test
    public void aGuestIsNotRegistered() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        start(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // Calls token registration directly as well, so the guest must stay unregistered through
        // both the splash and this call.
        MessagingUtilities.registerNotificationToken(RuntimeEnvironment.getApplication());
        settle();
        assertNull(SendBird.getCurrentUser());
    }

    @Test
    public void suggestionsThatCannotBeListedReportTheError() {
        // A one-element array lets the anonymous callback pass the message back to the test.
        String[] error = new String[1];
        MessagingUtilities.loadConversations(new DataCallback<ArrayList<User>>() {
            @Override
            public void onDataAvailable(ArrayList<User> users) {
            }

            @Override
            public void onDataError(String message) {
                error[0] = message;
            }
        });
        settle();
        // With no chat connection, the message reaches onDataError and not the data callback.
        assertEquals("Connection must be made before this request", error[0]);
    }
}
