/*
 * Tests the inbox screen and provides static helpers that the conversation tests also import.
 * `signUp` creates an account and waits for the chat user. `chat` seeds a message on the chat
 * server as a given sender. `list` and `text` read laid-out rows. `choose` and `find` work the
 * bottom sheets by their visible titles. A test seeds its conversations first and then starts the
 * inbox, so the screen loads them from the server.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ChatMasterActivityTest extends TwiddleTestCase {

    /** Signs up a new user and returns the uid. */
    static String signUp(String email) {
        // Every account made here shares one password. The call is not awaited here; the loop
        // below waits on the chat user instead.
        TwiddleApp.getAuth().createUserWithEmailAndPassword(email, "secret12");
        // the app's start work registers the new user with the chat server (F14); let it finish
        for (int i = 0; i < 200 && SendBird.getCurrentUser() == null; i++) settle();
        // The uid is read from auth even when the 200 passes ran out without a chat user
        // appearing.
        return TwiddleApp.getAuth().getUid();
    }

    /** On the chat server: user from writes text to user to (both members of one distinct channel). */
    static void chat(String from, String to, String text) {
        // The cast picks the `ConnectHandler` overload, since a two-argument lambda alone could
        // match more than one `connect`. Connecting as `from` makes that user the author of the
        // message.
        SendBird.connect(from, (SendBird.ConnectHandler) (user, e) -> { });
        settle();
        // A one-element array lets the callback store the channel, because a lambda can only
        // capture effectively final locals. If creation fails, the slot stays null and
        // `sendUserMessage` throws.
        GroupChannel[] channel = new GroupChannel[1];
        // The `true` asks for a distinct channel, so the same pair of members reuses one channel
        // across calls.
        GroupChannel.createChannelWithUserIds(Arrays.asList(to), true, (c, e) -> channel[0] = c);
        settle();
        channel[0].sendUserMessage(text, (m, e) -> { });
        settle();
    }

    static ChatMasterActivity inbox() {
        return start(ChatMasterActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatMasterActivity.class));
    }

    /**
     * Forces an exact 1080 by 1920 layout so the list has real child rows. It is called again
     * after a change to rebind the visible rows.
     */
    static RecyclerView list(ChatMasterActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the row of the latest bottom sheet that shows this title. */
    static void choose(String title) {
        // The sheet must be showing. A missing title fails the assertion with that title as the
        // message.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View row = find(sheet.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        ((View) row.getParent()).performClick();
        settle();
    }

    static View find(View view, String text) {
        // Depth-first search in child order that returns the first `TextView` whose characters
        // equal `text`, or null if none does. `contentEquals` compares the characters of any
        // `CharSequence`, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void inboxListsConversationsAndSuggestedUsers() {
        String me = signUp("dana@example.com");
        chat(me, "uBruno", "see you at eight");
        chat("uChen", me, "new sound is up");
        SendBird.disconnect(() -> { });
        settle();

        ChatMasterActivity activity = inbox();

        RecyclerView rows = list(activity, R.id.recycler_conversations);
        // Two conversations give three items. The newest conversation, the incoming one from Chen,
        // comes first, and the user's own last message is prefixed "You: ". The suggested-users
        // list holds 2 items.
        assertEquals(3, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Chen", text(first, R.id.name));
        assertEquals("new sound is up", text(first, R.id.last_message));
        assertEquals("You: see you at eight", text(rows.getChildAt(1), R.id.last_message));
        assertEquals(2, list(activity, R.id.recycler_new).getAdapter().getItemCount());
    }

    @Test
    public void tappingARowOpensThatConversation() {
        String me = signUp("eve@example.com");
        chat(me, "uBruno", "lunch?");
        ChatMasterActivity activity = inbox();

        // Tapping a row starts `ChatDetail` with the other member, as a `User`, in the "user"
        // extra.
        list(activity, R.id.recycler_conversations).getChildAt(0).performClick();
        settle();

        Intent chat = nextStarted();
        assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
        assertEquals("uBruno", ((com.braritia.twiddle.model.User) chat.getSerializableExtra("user")).id);
    }

    @Test
    public void muteThenUnmuteShowsAndHidesTheIcon() {
        String me = signUp("finn@example.com");
        chat(me, "uChen", "nice edit");
        // The activity is built through a controller so the test can pause and resume it later.
        ActivityController<ChatMasterActivity> controller = Robolectric.buildActivity(ChatMasterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatMasterActivity.class)).setup();
        settle();
        ChatMasterActivity activity = controller.get();
        RecyclerView rows = list(activity, R.id.recycler_conversations);
        View mute = rows.getChildAt(0).findViewById(R.id.mute);
        assertEquals(View.GONE, mute.getVisibility());

        // A long press opens the row's sheet. For an unmuted chat the sheet offers Mute and not
        // Unmute.
        rows.getChildAt(0).performLongClick();
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unmute"));
        choose("Mute");
        // Re-laying out the same list rebinds its rows, so the mute icon's new visibility can be
        // read from row 0.
        list(activity, R.id.recycler_conversations);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.mute).getVisibility());

        rows.getChildAt(0).performLongClick();
        choose("Unmute");
        list(activity, R.id.recycler_conversations);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.mute).getVisibility());
        // Two pause and resume cycles check that reloading on resume keeps the unmuted state.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            settle();
            list(activity, R.id.recycler_conversations);
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.mute).getVisibility());
        }
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRow() {
        String me = signUp("gina@example.com");
        chat(me, "uBruno", "first");
        chat(me, "uChen", "second");
        ChatMasterActivity activity = inbox();
        RecyclerView rows = list(activity, R.id.recycler_conversations);

        // Row 0 is the newer chat, with Chen. Answering no to the warning keeps all 3 items.
        rows.getChildAt(0).performLongClick();
        choose("Delete");
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.no).performClick();
        settle();
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.getChildAt(0).performLongClick();
        choose("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle();
        // Answering yes removes the row, leaving 2 items with the chat with Bruno on top.
        // Reopening the inbox confirms the deletion was kept.
        assertEquals(2, rows.getAdapter().getItemCount());
        list(activity, R.id.recycler_conversations);
        assertEquals("You: first", text(rows.getChildAt(0), R.id.last_message));

        activity.finish();
        ChatMasterActivity again = inbox();
        assertEquals(2, list(again, R.id.recycler_conversations).getAdapter().getItemCount());
    }

    @Test
    public void searchFindsAUserAndTheTapOpensAChat() {
        signUp("hugo@example.com");
        ChatMasterActivity activity = inbox();
        activity.findViewById(R.id.new_message).performClick();
        settle();
        // The new-message button shows the user search in the fragment container.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());

        TextView search = activity.findViewById(R.id.searchBar);
        search.setText("zq");
        settle();
        // "zq" matches no user, so the container shows the no-users text.
        assertNotNull(find(activity.findViewById(R.id.fragment_container), activity.getString(R.string.no_users)));

        search.setText("Bru");
        settle();
        RecyclerView results = activity.findViewById(R.id.recycler_results);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        // "Bru" finds bruno, and tapping that result opens a chat with that user.
        assertEquals("bruno", text(results.getChildAt(0), R.id.profile_username));
        results.getChildAt(0).performClick();
        settle();

        Intent chat = nextStarted();
        assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
        assertEquals("uBruno", ((com.braritia.twiddle.model.User) chat.getSerializableExtra("user")).id);
    }
}
