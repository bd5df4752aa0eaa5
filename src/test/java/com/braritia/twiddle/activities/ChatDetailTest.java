/*
 * Robolectric tests drive the conversation screen from end to end, using the sign-up and seeding
 * helpers shared with the inbox tests. Each test signs a user up, and where history is needed it
 * seeds messages on the chat server and closes that connection before opening the screen for the
 * other member. The tests then check the message list, the send button, the chat menu, the
 * per-message sheet, tapping to show a message's time, and opening links. Rows are read through
 * `messages`, which forces a layout so that `getChildAt` returns real rows.
 */
package com.braritia.twiddle.activities;

import static com.braritia.twiddle.activities.ChatMasterActivityTest.chat;
import static com.braritia.twiddle.activities.ChatMasterActivityTest.choose;
import static com.braritia.twiddle.activities.ChatMasterActivityTest.find;
import static com.braritia.twiddle.activities.ChatMasterActivityTest.signUp;
import static com.braritia.twiddle.activities.ChatMasterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;

import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ChatDetailTest extends TwiddleTestCase {

    /**
     * Puts the stored user for this uid into the "user" extra and starts `ChatDetail` through the
     * base class's `start`, so the screen opens on that member's conversation.
     */
    private static ChatDetail chatWith(String uid) {
        User[] user = {storedUser(uid)};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetail.class).putExtra("user", user[0]);
        return start(ChatDetail.class, intent);
    }

    /**
     * A `RecyclerView` creates child rows only after it is measured and laid out. Forcing an exact
     * 1080 by 1920 size means `getChildAt(0)` is the top visible row.
     */
    private static RecyclerView messages(ChatDetail activity) {
        RecyclerView list = activity.findViewById(R.id.messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Closes the chat connection that seeding opened. `settle` then runs the queued work so the
     * disconnect has finished before the next step.
     */
    private static void disconnect() {
        SendBird.disconnect(() -> { });
        settle();
    }

    @Test
    public void conversationShowsTheHistoryAndTheOtherUsersStatus() {
        String me = signUp("ivy@example.com");
        // One message goes each way, so the history holds an outgoing message and an incoming
        // reply.
        chat(me, "uBruno", "did you post it?");
        chat("uBruno", me, "yes, tw2");
        disconnect();

        ChatDetail activity = chatWith("uBruno");

        assertEquals("bruno", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        RecyclerView list = messages(activity);
        // Two seeded messages give three adapter items. Row 0 holds the newer message, so the list
        // reads newest first from the top.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("yes, tw2", text(list.getChildAt(0), R.id.message));
        assertEquals("did you post it?", text(list.getChildAt(1), R.id.message));
        TextView status = activity.findViewById(R.id.status);
        // The status text is filled in later, after the screen starts. The loop stops at the first
        // non-empty text, or after 300 passes.
        for (int i = 0; i < 300 && status.getText().length() == 0; i++) settle();
        assertEquals("Now", status.getText().toString());
        activity.finish();
    }

    @Test
    public void typingShowsSendAndSendingAddsTheMessage() {
        signUp("jon@example.com");
        ChatDetail activity = chatWith("uChen");
        View send = activity.findViewById(R.id.send);
        TextView field = activity.findViewById(R.id.text);
        // The send button stays hidden while the text field is empty.
        assertEquals(View.GONE, send.getVisibility());

        field.setText("morning!");
        settle();
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        settle();
        // After a send, the field is cleared first. The extra `settle` lets the emptied field hide
        // the button again.
        assertEquals("", field.getText().toString());
        settle();
        assertEquals(View.GONE, send.getVisibility());
        RecyclerView list = messages(activity);
        // The sent message appears at row 0, the newest position.
        assertEquals("morning!", text(list.getChildAt(0), R.id.message));

        field.setText("second note");
        send = activity.findViewById(R.id.send);
        send.performClick();
        settle();
        assertEquals("second note", text(messages(activity).getChildAt(0), R.id.message));
        activity.finish();

        ChatDetail again = chatWith("uChen");
        // Two sent messages give three items after reopening, which shows both sends were stored
        // on the server.
        assertEquals(3, messages(again).getAdapter().getItemCount());
        // With the connection dropped, the send fails. The error toast appears and the item count
        // stays at 3.
        disconnect();
        ((TextView) again.findViewById(R.id.text)).setText("lost connection");
        again.findViewById(R.id.send).performClick();
        settle();
        assertEquals("There was an error sending this message. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, messages(again).getAdapter().getItemCount());
        again.finish();
    }

    @Test
    public void theChatMenuMutesAndUnmutesTheConversation() {
        signUp("max@example.com");
        ChatDetail activity = chatWith("uBruno");
        // The options button reveals the menu button. The first popup has no unmute or delete
        // entries, so mute is the only toggle offered.
        activity.findViewById(R.id.more_options_button).performClick();
        settle();

        activity.findViewById(R.id.context_menu).performClick();
        settle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNull(menu.getMenu().findItem(R.id.unmute));
        assertNull(menu.getMenu().findItem(R.id.delete));
        // The popup's listener is called directly with the chosen item instead of a simulated tap.
        // The result is then read from the activity's `channel` push flag.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mute));
        settle();
        assertFalse(activity.channel.isPushEnabled());

        activity.findViewById(R.id.context_menu).performClick();
        settle();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once muted, the menu swaps mute for unmute, and choosing it turns push back on.
        assertNull(menu.getMenu().findItem(R.id.mute));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.unmute));
        settle();
        assertTrue(activity.channel.isPushEnabled());
        activity.finish();
    }

    @Test
    public void messageSheetCopiesSharesAndDeletesOwnMessages() {
        String me = signUp("kim@example.com");
        chat(me, "uBruno", "call me at 5");
        chat("uBruno", me, "ok");
        disconnect();
        ChatDetail activity = chatWith("uBruno");
        RecyclerView list = messages(activity);

        // Row 0 is the other member's "ok". Its sheet has no Delete row, and Copy puts its text on
        // the clipboard.
        list.getChildAt(0).findViewById(R.id.message).performLongClick();
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ok", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Row 1 is the user's own message. Share starts a chooser that wraps an intent carrying
        // the message as `EXTRA_TEXT`.
        list.getChildAt(1).findViewById(R.id.message).performLongClick();
        choose("Share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("call me at 5", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        list.getChildAt(1).findViewById(R.id.message).performLongClick();
        choose("Delete");
        // Deleting the own message drops the count from 3 to 2. Reopening the screen shows the
        // deletion was kept on the server.
        assertEquals(2, list.getAdapter().getItemCount());
        activity.finish();
        assertEquals(2, messages(chatWith("uBruno")).getAdapter().getItemCount());
    }

    @Test
    public void tappingAMessageTogglesItsTime() {
        String me = signUp("lea@example.com");
        // The seeded text mixes a hashtag and a bare web address, so the tap has to reach the
        // message view's own click handling.
        chat("uChen", me, "look at #sunset and www.example.org");
        disconnect();
        ChatDetail activity = chatWith("uChen");
        View row = messages(activity).getChildAt(0);
        View time = row.findViewById(R.id.time);

        // The time is hidden at first, and each tap on the message switches its visibility.
        assertEquals(View.GONE, time.getVisibility());
        row.findViewById(R.id.message).performClick();
        settle();
        assertEquals(View.VISIBLE, time.getVisibility());
        row.findViewById(R.id.message).performClick();
        settle();
        assertEquals(View.GONE, time.getVisibility());
        activity.finish();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkInAMessageOpensTheBrowser() {
        String me = signUp("ned@example.com");
        chat("uChen", me, "look at www.example.org now");
        disconnect();
        ChatDetail activity = chatWith("uChen");
        TextView message = messages(activity).getChildAt(0).findViewById(R.id.message);

        android.text.Layout layout = message.getLayout();
        int offset = 12;
        int line = layout.getLineForOffset(offset);
        // The layout gives positions relative to the text, so the view's total padding is added.
        // The extra pixel moves x inside the glyph, and y is the middle of that line.
        float x = layout.getPrimaryHorizontal(offset) + message.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + message.getTotalPaddingTop();
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, form a tap that the text's link
        // handling turns into a view intent.
        message.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();

        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org", browser.getDataString());
        activity.finish();
    }
}
