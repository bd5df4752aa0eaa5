/*
 * Tests the sign-up flow: SignUpName leads to SignUpPhoto, then SignUpEmail, then SignUpComplete,
 * which opens FeedlineActivity. Each step is started from the Intent the previous step launched,
 * so the entered data travels forward as extras. The tests check the stored User fields, the
 * validation on each step, how a picked photo is previewed, passed on and uploaded, and that an
 * email already taken while SignUpComplete runs ends the flow with "try again".
 */
package com.braritia.twiddle.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SignUpTest extends TwiddleTestCase {

    /**
     * A year of 0 skips the birthday picker, and a gender below 0 leaves the spinner untouched, so
     * the missing-field checks can be triggered.
     */
    private SignUpName nameStep(String name, int year, int gender) {
        SignUpName step = start(SignUpName.class, new Intent(RuntimeEnvironment.getApplication(), SignUpName.class));
        ((EditText) step.findViewById(R.id.name)).setText(name);
        if (year > 0) {
            tap(step.findViewById(R.id.birthday));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, so 4 is May; the full flow later stores this
            // as "12/5/1990".
            picker.updateDate(year, 4, 12);
            tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        if (gender >= 0) ((Spinner) step.findViewById(R.id.gender)).setSelection(gender);
        tap(step.findViewById(R.id.next));
        return step;
    }

    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /**
     * The same incoming Intent can be reused for several attempts, since each call starts a fresh
     * SignUpEmail from it.
     */
    private SignUpEmail emailStep(Intent fromPhoto, String username, String email, String password) {
        SignUpEmail step = start(SignUpEmail.class, fromPhoto);
        ((EditText) step.findViewById(R.id.username)).setText(username);
        ((EditText) step.findViewById(R.id.email)).setText(email);
        ((EditText) step.findViewById(R.id.password)).setText(password);
        tap(step.findViewById(R.id.next));
        settle();
        return step;
    }

    private Intent throughNameAndPhoto(String name) {
        nameStep(name, 1990, 1);
        Intent toPhoto = nextStarted();
        assertEquals(SignUpPhoto.class.getName(), toPhoto.getComponent().getClassName());
        SignUpPhoto photo = start(SignUpPhoto.class, toPhoto);
        // The photo step is skipped, so no profile picture extra is added.
        tap(photo.findViewById(R.id.skip));
        Intent toEmail = nextStarted();
        assertEquals(SignUpEmail.class.getName(), toEmail.getComponent().getClassName());
        return toEmail;
    }

    @Test
    public void signUpStepsCreateTheAccountAndOpenHome() {
        // The name is split at the first space: "Gina" becomes the first name and "Lopez Ruiz" the
        // last name.
        Intent toEmail = throughNameAndPhoto("Gina Lopez Ruiz");
        emailStep(toEmail, "gina_l", "gina@example.com", "secret12");
        Intent toComplete = nextStarted();
        assertEquals(SignUpComplete.class.getName(), toComplete.getComponent().getClassName());

        start(SignUpComplete.class, toComplete);
        Intent home = null;
        // SignUpComplete works asynchronously, so the test polls up to 10 settle() rounds for the
        // started home Intent.
        for (int i = 0; i < 10 && home == null; i++) {
            settle();
            home = nextStarted();
        }

        assertEquals(FeedlineActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("gina@example.com", TwiddleApp.getAuth().getCurrentUser().getEmail());
        User stored = storedUser(TwiddleApp.getAuth().getCurrentUser().getUid());
        assertEquals("Gina", stored.firstname);
        assertEquals("Lopez Ruiz", stored.lastname);
        // The birthday is stored day/month/year without zero padding, and the month is one more
        // than the picker's zero-based 4.
        assertEquals("12/5/1990", stored.birthday);
        // Spinner position 1, chosen in throughNameAndPhoto, is stored as "female".
        assertEquals("female", stored.gender);
        assertEquals("gina_l", stored.username);
    }

    @Test
    public void theNameStepNeedsNameBirthdayAndGender() {
        // A name of only spaces counts as empty; with no birthday and no gender, all three
        // complaints appear at once.
        SignUpName step = nameStep("  ", 0, -1);

        assertEquals(step.getString(R.string.name_cannot_be_empty), error(step, R.id.name_layout));
        assertEquals(step.getString(R.string.please_enter_birthday), error(step, R.id.birthday_layout));
        assertEquals(step.getString(R.string.select_gender), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void aBirthdayUnderTheMinimumAgeIsRefused() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // A child of five is under the minimum age: the birthday field is cleared and the error
        // shown.
        SignUpName step = nameStep("Hugo", thisYear - 5, 3);

        assertEquals("", ((EditText) step.findViewById(R.id.birthday)).getText().toString());
        assertEquals(step.getString(R.string.please_enter_birthday), error(step, R.id.birthday_layout));
        assertNull(nextStarted());
    }

    @Test
    public void preferNotToSayPassesNoGender() {
        // A single-word name gives an empty last name, and spinner position 3 adds no gender extra
        // at all.
        nameStep("Ivo", 1985, 3);
        Intent toPhoto = nextStarted();
        assertEquals("Ivo", toPhoto.getStringExtra("firstname"));
        assertEquals("", toPhoto.getStringExtra("lastname"));
        assertTrue(!toPhoto.hasExtra("gender"));
    }

    @Test
    public void theEmailStepRefusesBadFieldsATakenUsernameAndAKnownEmail() {
        Intent toEmail = throughNameAndPhoto("Jon Park");

        // A username with a space, an email without '@' and a short password are all reported
        // together.
        SignUpEmail step = emailStep(toEmail, "jon park", "jon.example.com", "abc");
        assertEquals(step.getString(R.string.username_cannot_have_spaces), error(step, R.id.username_layout));
        assertEquals(step.getString(R.string.error_invalid_password), error(step, R.id.password_layout));
        assertEquals(step.getString(R.string.error_invalid_email), error(step, R.id.email_layout));

        // The second attempt has valid fields but a username the step reports as taken.
        step = emailStep(toEmail, "Alice", "jon@example.com", "secret12");
        assertEquals(step.getString(R.string.username_existrs), error(step, R.id.username_layout));

        // The third attempt has a free username but an email the step reports as already
        // registered.
        step = emailStep(toEmail, "jonpark", "Bruno@example.com", "secret12");
        assertEquals(step.getString(R.string.email_exists), error(step, R.id.email_layout));
        // None of the three attempts moves on to the next step.
        assertNull(nextStarted());
    }

    @Test
    public void aPickedPhotoIsPreviewedPassedOnAndUploaded() throws Exception {
        nameStep("Lia Moon", 1992, 0);
        SignUpPhoto photo = start(SignUpPhoto.class, nextStarted());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // A gallery activity is registered for ACTION_PICK on images so the photo step's pick
        // request can resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        File picked = new File(app.getCacheDir(), "lia.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 64x48 PNG is written so the picked URI points to decodable image data.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        tap(photo.findViewById(R.id.profile_photo));
        ShadowActivity.IntentForResult chooser = shadowOf(photo).getNextStartedActivityForResult();
        // The pick is launched for a result with request code 1, wrapped in a chooser.
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        Intent result = new Intent().setData(Uri.fromFile(picked));
        shadowOf(photo).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        settle();
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_ready_layout).getVisibility());
        // Cancelling hides the preview, and next then starts nothing.
        tap(photo.findViewById(R.id.cancel_photo));
        tap(photo.findViewById(R.id.next));
        assertEquals(View.GONE, photo.findViewById(R.id.photo_ready_layout).getVisibility());
        assertNull(nextStarted());

        // The same result is delivered again, so this time next passes on the copied photo.
        shadowOf(photo).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        settle();
        tap(photo.findViewById(R.id.next));
        Intent toEmail = nextStarted();
        // The photo is passed on as a path to profilephoto.jpg in the app's files directory.
        assertEquals(new File(photo.getFilesDir(), "profilephoto.jpg").getPath(), toEmail.getStringExtra("profilepic"));
        emailStep(toEmail, "lia_m", "lia@example.com", "secret12");
        start(SignUpComplete.class, nextStarted());
        for (int i = 0; i < 10 && TwiddleApp.getAuth().getCurrentUser() == null; i++) settle();
        User[] stored = new User[1];
        // The profile photo URL is set some time after the account exists, so the user is reloaded
        // for up to 10 rounds until it appears.
        for (int i = 0; i < 10 && (stored[0] == null || stored[0].profilePhotoUrl == null); i++) {
            DatabaseUtilities.loadUser(TwiddleApp.getAuth().getCurrentUser().getUid(), new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    stored[0] = user;
                }
            });
            settle();
        }
        // The stored URL is a file URI, and the file at its path holds uploaded data.
        assertTrue(new File(Uri.parse(stored[0].profilePhotoUrl).getPath()).length() > 0);
    }

    @Test
    public void anEmailTakenWhileSigningUpEndsWithTryAgain() {
        // Creating the account and then signing out leaves the email registered but no user signed
        // in.
        TwiddleApp.getAuth().createUserWithEmailAndPassword("olga@example.com", "secret12");
        settle();
        TwiddleApp.getAuth().signOut();
        // SignUpComplete is started directly with extras only, to reach its account creation with
        // an email that is already taken.
        Intent last = new Intent(RuntimeEnvironment.getApplication(), SignUpComplete.class)
                .putExtra("firstname", "Olga").putExtra("username", "olga_k")
                .putExtra("email", "olga@example.com").putExtra("password", "other123");

        SignUpComplete done = start(SignUpComplete.class, last);
        for (int i = 0; i < 10 && !done.isFinishing(); i++) settle();

        assertTrue(done.isFinishing());
        assertEquals(done.getString(R.string.error_please_try_again), ShadowToast.getTextOfLatestToast());
        // After the failure nobody is signed in.
        assertNull(TwiddleApp.getAuth().getCurrentUser());
    }
}
