/*
 * Exercises the profile edit screen, reached the way a user reaches it. The helper signs up, opens
 * the user's own profile in FragmentHostActivity, taps settings and starts the activity that tap
 * asked for. Tests then type into the fields and press save or back. They check toasts, dialogs,
 * whether the activity is finishing, and the users document read back through storedUser. The
 * photo tests follow the storage permission path, either granted with a fake gallery installed or
 * denied through PermissionsActivity.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;
import com.garvonia.androidpermissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileEditFragmentTest extends TwiddleTestCase {

    /**
     * Set by editScreen, so stored() is only meaningful after it.
     */
    private String uid;

    /** Opens the edit screen the way the profile's settings button does. */
    private FragmentHostActivity editScreen() {
        uid = ProfileFragmentTest.signUp("kai", "Kai", "Ross");
        FragmentHostActivity profile = ProfileFragmentTest.profileOf(uid);
        profile.findViewById(R.id.profile_settings).performClick();
        settle();
        // The settings tap only records an intent; starting that intent here opens the edit screen
        // as its own activity.
        return start(FragmentHostActivity.class, nextStarted());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.save).performClick();
        settle();
    }

    private User stored() {
        return storedUser(uid);
    }

    @Test
    public void savingStoresNameUsernameAndAboutAndLeaves() {
        FragmentHostActivity activity = editScreen();
        assertEquals("Kai Ross", ((EditText) activity.findViewById(R.id.name)).getText().toString());

        type(activity, R.id.name, "Kai Lee Ross");
        type(activity, R.id.username, "kai_drums");
        type(activity, R.id.about, "Drums and synths");
        save(activity);

        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        User user = stored();
        // The full name is split at its first space: "Kai Lee Ross" becomes firstname "Kai" and
        // lastname "Lee Ross".
        assertEquals("Kai", user.firstname);
        assertEquals("Lee Ross", user.lastname);
        assertEquals("kai_drums", user.username);
        assertEquals("Drums and synths", user.description);
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastingPastFiveLinesKeepsTheAboutText() {
        EditText about = editScreen().findViewById(R.id.about);
        about.setSelection(about.length());
        // Appending five newlines would make six lines; the edit is refused, and the text stays
        // the seeded "Just Kai".
        about.getText().append("\n2\n3\n4\n5\n6");
        assertEquals("Just Kai", about.getText().toString());
    }

    @Test
    public void badUsernamesAreRefusedAndBackAsksFirst() {
        FragmentHostActivity activity = editScreen();

        // Each save below must be refused with its own toast: an empty username, a username with a
        // space, "bruno", which another user already holds, and finally a name made only of
        // spaces.
        type(activity, R.id.username, "");
        save(activity);
        assertEquals(activity.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.username, "kai drums");
        save(activity);
        assertEquals(activity.getString(R.string.username_no_spaces), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.username, "bruno");
        save(activity);
        assertEquals(activity.getString(R.string.username_already_exists), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.name, "   ");
        save(activity);
        assertEquals(activity.getString(R.string.please_enter_valid_name), ShadowToast.getTextOfLatestToast());
        // None of the refused saves changed the stored username.
        assertEquals("kai", stored().username);

        // With unsaved edits, back does not leave; it asks for confirmation, and yes then finishes
        // the activity.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertTrue(ProfileFragmentTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.exit_edit_mode_confirm)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedPhotoIsUploadedAndBecomesTheProfilePhoto() throws Exception {
        // With the permission already granted, the tap goes straight to picking a photo, as the
        // chooser assertion below checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A gallery app is installed.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        // Registers a gallery activity that handles ACTION_PICK for content URIs, so the pick
        // intent has an app to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataScheme("content");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        FragmentHostActivity activity = editScreen();

        activity.findViewById(R.id.upload_photo).performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File photo = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 64 by 48 PNG, so the returned file holds a decodable image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file's URI as the chooser's result, as a gallery would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        String url = stored().profilePhotoUrl;
        // The stored photo URL must name a file that exists locally; the URL is the failure
        // message.
        assertTrue(url, url != null && new File(Uri.parse(url).getPath()).isFile());
    }

    @Test
    public void deniedStorageSaysItIsRequired() {
        FragmentHostActivity activity = editScreen();
        activity.findViewById(R.id.upload_photo).performClick();
        settle();
        // Without the permission, the tap starts PermissionsActivity instead of a chooser.
        Intent request = nextStarted();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, request).create().get();
        // Reports the denial to that activity directly, with request code 1 and the storage
        // permission.
        ask.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        assertTrue(ProfileFragmentTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.access_storage_required)));
    }
}
