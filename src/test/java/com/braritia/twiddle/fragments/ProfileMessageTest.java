/*
 * Robolectric tests of the Message button on another user's profile, shown in
 * FragmentHostActivity. Each test signs in through TwiddleApp.getAuth(), opens the profile with
 * profile() and clicks Message. It then reads the next started intent from the base class. A
 * signed-up user should reach ChatDetail for that user. A guest first gets a dialog, whose yes
 * button leads to StartPage.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.ChatDetail;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.activities.StartPage;
import com.braritia.twiddle.model.User;

import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProfileMessageTest extends TwiddleTestCase {

    /**
     * The extras "type" = "user" and "id" = uid tell the host activity which profile to show; the
     * base class's start launches it.
     */
    private static Activity profile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("type", "user").putExtra("id", uid);
        return start(FragmentHostActivity.class, intent);
    }

    @Test
    public void messageOnAnotherUsersProfileOpensTheChat() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("nora@example.com", "secret12");
        // Sign-up alone does not make a SendBird user available at once, so the test settles up to
        // 200 times until SendBird.getCurrentUser() is non-null.
        for (int i = 0; i < 200 && SendBird.getCurrentUser() == null; i++) settle();

        Activity activity = profile("uChen");
        View message = activity.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        settle();

        Intent chat = nextStarted();
        assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the profile's user as a serializable User extra, and its id must
        // match the uid the profile was opened with.
        assertEquals("uChen", ((User) chat.getSerializableExtra("user")).id);
    }

    @Test
    public void aGuestIsAskedToSignInFirst() {
        // An anonymous sign-in counts as a guest, so Message shows a dialog instead of starting a
        // chat.
        TwiddleApp.getAuth().signInAnonymously();
        settle();

        Activity activity = profile("uBruno");
        activity.findViewById(R.id.message).performClick();
        settle();
        // The latest dialog is the one opened by Message, and its yes button is what starts
        // StartPage.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle();

        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
    }
}
