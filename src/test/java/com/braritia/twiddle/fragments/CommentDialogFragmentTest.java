/*
 * Robolectric tests of a post's comment sheet, opened from the post's feed page through
 * HomeFragmentTest's helpers. The helpers read the laid-out rows, shown as author name plus text,
 * send a comment through the field and button, and use the long-press popup to edit or delete one.
 * The tests cover listing, the empty state, sending, guests, editing and deleting own comments,
 * the popup on other users' comments, and a sheet held at STARTED that takes new comments only
 * once it is resumed.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.dialogs.CommentEditDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CommentDialogFragmentTest extends TwiddleTestCase {

    /** Opens the comments of a post from its feed page, as a tap on the comment button does. */
    static CommentDialogFragment comments(String postId) {
        HomeFragment home = HomeFragmentTest.onePost(postId);
        HomeFragmentTest.click(home, R.id.comment);
        // The sheet is found in the home fragment's child manager under the tag "volume_control".
        return (CommentDialogFragment) home.getChildFragmentManager().findFragmentByTag("volume_control");
    }

    static RecyclerView list(CommentDialogFragment sheet) {
        RecyclerView list = sheet.getDialog().findViewById(R.id.comment_list);
        // measure(0, 0) passes UNSPECIFIED specs; the layout to 1000×2000 creates the child rows
        // that shown() and popup() read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static List<String> shown(CommentDialogFragment sheet) {
        settle();
        RecyclerView list = list(sheet);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.comment_text);
            // Rows without a comment_text view are skipped.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static void send(CommentDialogFragment sheet, String text) {
        sheet.commentText.setText(text);
        sheet.sendButton.performClick();
        settle();
    }

    /** Long-presses the comment row at index and taps the popup row. */
    static void popup(CommentDialogFragment sheet, int index, int row) {
        RecyclerView rows = list(sheet);
        settle();
        // The index counts laid-out children, not adapter positions.
        rows.getChildAt(index).performLongClick();
        settle();
        // The popup comes from the application shadow's latest PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        settle();
    }

    @Test
    public void commentsOfAPostShowWithTheirAuthors() {
        assertEquals(List.of("bruno Nice one!"), shown(comments("tw1")));
    }

    @Test
    public void aPostWithoutCommentsSaysSo() {
        CommentDialogFragment sheet = comments("tw3");
        settle();
        // The empty state is the no_comments text in the progress view's error panel.
        TextView error = sheet.getDialog().findViewById(R.id.progress).findViewById(R.id.error_panel_description);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_comments), error.getText().toString());
    }

    @Test
    public void aNewCommentAppearsAndTheFieldClears() {
        HomeFragmentTest.signUp("jo@example.com");
        CommentDialogFragment sheet = comments("tw2");
        send(sheet, "so good");
        send(sheet, "again!");
        List<String> texts = shown(sheet);
        // Three rows: the comment already on tw2 plus the two just sent.
        assertEquals(3, texts.size());
        assertTrue(texts.toString(), texts.contains("jo so good"));
        assertEquals("", sheet.commentText.getText().toString());
    }

    @Test
    public void aGuestIsAskedToSignInInsteadOfCommenting() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        CommentDialogFragment sheet = comments("tw2");
        send(sheet, "hello");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The guest's comment was not added; only the existing one remains.
        assertEquals(1, shown(sheet).size());
    }

    @Test
    public void editingOwnCommentShowsTheNewTextAndAnEmptyEditIsRefused() {
        HomeFragmentTest.signUp("kim@example.com");
        CommentDialogFragment sheet = comments("tw3");
        send(sheet, "fisrt try");
        // Opens the edit popup on row 0, which is the only comment on tw3.
        popup(sheet, 0, R.id.edit);
        Intent intent = shadowOf(sheet.getActivity()).getNextStartedActivity();
        assertEquals("fisrt try", intent.getStringExtra("comment_text"));
        // The intent the popup started is used to build the edit activity, which carries the
        // current text.
        CommentEditDialog edit = Robolectric.buildActivity(CommentEditDialog.class, intent).setup().get();
        EditText field = edit.findViewById(R.id.comment_text);
        field.setText("");
        edit.findViewById(R.id.ok).performClick();
        settle();
        // An empty edit only shows a toast; the dialog stays open until valid text is sent.
        assertEquals(edit.getString(R.string.comment_not_empty), ShadowToast.getTextOfLatestToast());
        field.setText("first try");
        edit.findViewById(R.id.ok).performClick();
        settle();
        assertTrue(edit.isFinishing());
        assertEquals(List.of("kim first try"), shown(sheet));
    }

    @Test
    public void anotherUsersCommentInTheRowOfADeletedOwnOneOffersNoMenu() {
        HomeFragmentTest.signUp("max@example.com");
        CommentDialogFragment sheet = comments("tw1");
        send(sheet, "mine");
        popup(sheet, shown(sheet).indexOf("max mine"), R.id.delete);
        java.util.Map<String, Object> comment = new java.util.HashMap<>();
        comment.put("text", "Great");
        comment.put("postedById", "uBruno");
        comment.put("timeShared", System.currentTimeMillis());
        // Another user's comment is written straight into comments/tw1/commentData.
        com.braritia.twiddle.database.FirestoreSetup.getFirestore().collection("comments").document("tw1").collection("commentData").add(comment);
        list(sheet).getChildAt(shown(sheet).indexOf("bruno Great")).performLongClick();
        settle();
        // After the delete, long-pressing another user's row leaves no popup showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void deletingOwnCommentRemovesIt() {
        HomeFragmentTest.signUp("lee@example.com");
        CommentDialogFragment sheet = comments("tw1");
        send(sheet, "oops, wrong post");
        assertEquals(2, shown(sheet).size());
        popup(sheet, 1, R.id.delete);
        assertEquals(List.of("bruno Nice one!"), shown(sheet));
    }

    /** Moves the sheet's lifecycle as its host would: STARTED pauses it, RESUMED resumes it. */
    static void lifecycle(CommentDialogFragment sheet, Lifecycle.State state) {
        // commitNow applies the lifecycle cap synchronously, so the sheet is already paused or
        // resumed when this returns.
        sheet.getParentFragmentManager().beginTransaction().setMaxLifecycle(sheet, state).commitNow();
    }

    @Test
    public void aSheetPausedAgainTakesNewCommentsOnlyWhenItResumes() {
        HomeFragmentTest.signUp("max@example.com");
        CommentDialogFragment sheet = comments("tw1");
        // Pauses, resumes and pauses again, so the check covers a sheet paused after it has
        // already resumed once.
        lifecycle(sheet, Lifecycle.State.STARTED);
        lifecycle(sheet, Lifecycle.State.RESUMED);
        lifecycle(sheet, Lifecycle.State.STARTED);
        DatabaseUtilities.addComment("while away", "tw1");
        // While the sheet is held at STARTED, the comment stored meanwhile stays off the list
        // until the sheet resumes.
        assertEquals(List.of("bruno Nice one!"), shown(sheet));
        lifecycle(sheet, Lifecycle.State.RESUMED);
        assertEquals(List.of("bruno Nice one!", "max while away"), shown(sheet));
    }
}
