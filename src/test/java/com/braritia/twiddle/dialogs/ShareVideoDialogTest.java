/*
 * Tests the export sheet (ShareVideoDialog) that the VideoEditMain editor's next button opens. The
 * cases cover pausing and resuming playback, publishing a post, saving to the device with a
 * watermark, the rewarded-ad and subscription choices, refused storage permission, handing the
 * saved video to other apps, and a guest being asked to sign in. The helpers open the editor on a
 * recorded clip, open the sheet, list the device's Twiddles folder and drive a save to completion.
 * Storage is mounted before each test, and the editor's background processing is allowed to end
 * after each one.
 */
package com.braritia.twiddle.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.activities.VideoEditMainTest;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareVideoDialogTest extends TwiddleTestCase {

    /** A device with its shared storage mounted. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The editor's background processing is let end, so it cannot run into the next test's. */
    @org.junit.After
    public void processingEnds() throws Exception {
        com.braritia.twiddle.activities.VideoEditMainTest.letProcessingEnd();
    }

    static void storage(boolean allowed) {
        // Read and write access are always granted or denied together.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
    }

    /** The editor on a recorded clip. */
    static VideoEditMain editor(String clip) throws Exception {
        VideoEditMainTest.recorded(clip);
        VideoEditMain editor = VideoEditMainTest.openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        // The editor is settled ten times before the sounds fragment is expected to exist.
        for (int i = 0; i < 10; i++) settle();
        assertNotNull(editor.findSoundsFragment(false));
        return editor;
    }

    /** The export sheet the editor's next button opens, as its window shows it. */
    static View sheet(VideoEditMain editor) {
        tap(editor.findViewById(R.id.next));
        // The sheet's views live in the dialog's own window, not in the editor's view tree, so
        // they are searched from the dialog's decor view.
        return ((ShareVideoDialog) editor.getSupportFragmentManager().findFragmentByTag("share_video"))
                .getDialog().getWindow().getDecorView();
    }

    static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Twiddles").listFiles();
        // listFiles returns null when the folder does not exist, which is treated here as no saved
        // files.
        return files == null ? new File[0] : files;
    }

    /** Save to device, answered "continue with watermark", until the video is in the device's Twiddles folder. */
    static File saveWithWatermark(View sheet) {
        tap(sheet.findViewById(R.id.download));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.continue_with_watermark));
        // The test waits up to 1500 settle() rounds until a file appears and the latest dialog has
        // closed, then requires exactly one saved file.
        for (int i = 0; i < 1500 && (saved().length == 0 || ShadowDialog.getLatestDialog().isShowing()); i++) settle();
        assertEquals(1, saved().length);
        return saved()[0];
    }

    @Test
    public void d35_nextPausesAndOpensTheExportSheetClosingItPlaysAgain() throws Exception {
        VideoEditMain editor = editor("seed/post1.mp4");
        assertTrue(editor.getPlayer().getPlayWhenReady());
        View sheet = sheet(editor);
        // Opening the sheet pauses the player.
        assertTrue(!editor.getPlayer().getPlayWhenReady());
        // The sheet's visible labels are expected in this order, separated by "|".
        assertTrue(texts(sheet), texts(sheet).startsWith("Publish|Share to photo feed|Share to story|"));
        assertTrue(texts(sheet), texts(sheet).contains("|Save to device|"));
        assertEquals(View.GONE, sheet.findViewById(R.id.post_layout).getVisibility());
        tap(sheet.findViewById(R.id.publish));
        // The post layout stays hidden until publish is tapped.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.post_layout).getVisibility());
        ((ShareVideoDialog) editor.getSupportFragmentManager().findFragmentByTag("share_video")).dismiss();
        settle();
        // Dismissing the sheet sets the player playing again.
        assertTrue(editor.getPlayer().getPlayWhenReady());
    }

    @Test
    public void d36_savedVideoGoesToTheDeviceWithTheWatermarkAndSaysReady() throws Exception {
        storage(true);
        VideoEditMain editor = editor("seed/post2.mp4");
        File video = saveWithWatermark(sheet(editor));
        assertTrue(video.getName().endsWith(".mp4"));
        File unmarked = new File(AppUtils.getFilesDirPath(editor, "final.mp4"));
        assertTrue(video.length() > 0 && unmarked.length() > 0);
        // The saved copy differs byte for byte from the final.mp4 export in the files directory,
        // which shows the watermark was applied on saving.
        assertTrue(!Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(unmarked.toPath())));
        assertTrue(texts(editor.getWindow().getDecorView()), texts(editor.getWindow().getDecorView())
                .contains(editor.getString(R.string.video_ready)));
    }

    @Test
    public void d37_d38_noRewardedAdNoSubscriptionTheChoiceStays() throws Exception {
        storage(true);
        VideoEditMain editor = editor("seed/post1.mp4");
        tap(sheet(editor).findViewById(R.id.download));
        Dialog options = ShadowDialog.getLatestDialog();
        tap(options.findViewById(R.id.continue_with_ad));
        // With no ad loaded, only a toast appears and the options dialog stays open.
        assertEquals(editor.getString(R.string.ad_not_loaded_yet), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isShowing());
        tap(options.findViewById(R.id.buy_subscription));
        assertEquals(editor.getString(R.string.subscription_not_available_yet), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isShowing());
        // Neither choice removes the watermark or saves anything.
        assertTrue(!editor.isWatermarkRemoved());
        assertEquals(0, saved().length);
    }

    @Test
    public void d36_withoutStoragePermissionNothingIsSaved() throws Exception {
        storage(false);
        VideoEditMain editor = editor("seed/post1.mp4");
        tap(sheet(editor).findViewById(R.id.download));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.continue_with_watermark));
        Intent request = nextStarted();
        // All started intents are drained, keeping the last one, which is the permission request.
        for (Intent next = request; next != null; next = nextStarted()) request = next;
        assertNotNull(request);
        com.garvonia.androidpermissions.PermissionsActivity asked = org.robolectric.Robolectric.buildActivity(
                com.garvonia.androidpermissions.PermissionsActivity.class, request).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so write access is reported as refused for
        // request code 1.
        asked.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                editor.getString(R.string.device_storage_permission_post_twiddle)));
        // The refusal ends with a dialog explaining why storage is needed and an error toast, and
        // no file is written.
        assertEquals(editor.getString(R.string.error_saving_video), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }

    @Test
    public void d39_sharesHandTheSavedVideoToTheApps() throws Exception {
        storage(true);
        VideoEditMain editor = editor("seed/post2.mp4");
        View sheet = sheet(editor);
        tap(sheet.findViewById(R.id.whatsapp_share));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.continue_with_watermark));
        Intent chat = null;
        // The WhatsApp share first saves the video with the watermark, so the test polls up to
        // 1500 rounds for the send intent.
        for (int i = 0; i < 1500 && chat == null; i++) {
            settle();
            chat = nextStarted();
        }
        assertNotNull(chat);
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals(1, saved().length);
        // The shared stream points at the file just saved in the Twiddles folder.
        assertTrue(chat.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Twiddles/" + saved()[0].getName()));
        tap(sheet.findViewById(R.id.twitter_share));
        Intent post = nextStarted();
        assertEquals("com.twitter.android", post.getPackage());
        // Twitter is handed the same stream without a second save.
        assertEquals(chat.getParcelableExtra(Intent.EXTRA_STREAM), post.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(sheet.findViewById(R.id.instagram_share));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(String.format(editor.getString(R.string.make_sure_app_installed), "Instagram")));
        tap(sheet.findViewById(R.id.share_general));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // After all four shares there is still only one saved file, so later shares reuse the
        // saved video.
        assertEquals(1, saved().length);
    }

    /** What the user has posted, as the app loads it. */
    static List<Twiddle2> posted(String uid) {
        List<Twiddle2> posted = new ArrayList<>();
        // Loads the first 20 posts (from offset 0) of the given user, after one settle().
        DatabaseUtilities.loadPostedTwiddles(uid, new DataCallback<ArrayList<Twiddle2>>() {
            @Override
            public void onDataAvailable(ArrayList<Twiddle2> data) {
                posted.addAll(data);
            }
        }, 0, 20);
        settle();
        return posted;
    }

    @Test
    public void d40_postingUploadsTheVideoAndOpensTheFeed() throws Exception {
        storage(true);
        // A signed-in user is required for posting.
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dora@example.com", "secret12");
        settle();
        VideoEditMain editor = editor("seed/post2.mp4");
        View sheet = sheet(editor);
        tap(sheet.findViewById(R.id.publish));
        ((TextView) sheet.findViewById(R.id.description)).setText("Sunset walk #beach #summer");
        tap(sheet.findViewById(R.id.post));
        Intent feed = null;
        // Posting uploads the video before opening the feed, so the test polls up to 1500 rounds
        // for that intent.
        for (int i = 0; i < 1500 && feed == null; i++) {
            settle();
            feed = nextStarted();
        }
        assertEquals(FeedlineActivity.class.getName(), feed.getComponent().getClassName());
        // The feed is opened with share_file set to true.
        assertTrue(feed.getBooleanExtra("share_file", false));
        assertEquals(editor.getString(R.string.twiddle_posted), ShadowToast.getTextOfLatestToast());
        List<Twiddle2> posted = posted(TwiddleApp.getAuth().getCurrentUser().getUid());
        assertEquals(1, posted.size());
        assertEquals("Sunset walk #beach #summer", posted.get(0).description);
        // Hashtags are taken from the description without '#', in the order they appear.
        assertEquals(Arrays.asList("beach", "summer"), posted.get(0).hashtags);
        // videoUrl is a file URI whose file holds the uploaded video.
        assertTrue(new File(android.net.Uri.parse(posted.get(0).videoUrl).getPath()).length() > 0);
    }

    @Test
    public void d40_aGuestIsAskedToSignInAndNothingIsPosted() throws Exception {
        storage(true);
        // No user is signed in for this test.
        VideoEditMain editor = editor("seed/post1.mp4");
        View sheet = sheet(editor);
        tap(sheet.findViewById(R.id.publish));
        ((TextView) sheet.findViewById(R.id.description)).setText("Guest clip #oops");
        tap(sheet.findViewById(R.id.post));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(editor.getString(R.string.must_sign_in)));
        for (int i = 0; i < 10; i++) settle();
        // Even after further settling, no activity is started, so nothing was posted.
        assertEquals(null, nextStarted());
    }
}
