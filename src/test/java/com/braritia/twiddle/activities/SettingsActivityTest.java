/*
 * Tests the settings screen and the password-change and account-delete screens it opens.
 * `settings` signs in either with a created account or anonymously before starting the screen.
 * `pref`, `click` and `answer` work preferences by key and dialogs by their yes and no buttons.
 * The tests check which rows a guest sees, the intents the rows start, the cache clear, the
 * removal of the notification token on sign-out, and the validation and re-authentication in the
 * password and delete flows.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsActivityTest extends TwiddleTestCase {

    /**
     * A signed-in run creates one fixed account, which the password tests later use to sign in
     * again. A guest run signs in anonymously.
     */
    private SettingsActivity settings(boolean signedIn) {
        if (signedIn) {
            TwiddleApp.getAuth().createUserWithEmailAndPassword("kim@example.com", "secret12");
        } else {
            TwiddleApp.getAuth().signInAnonymously();
        }
        settle();
        return start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /**
     * Finds a preference by key in the preference fragment inside the container.
     */
    private static Preference pref(SettingsActivity activity, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.findPreference(key);
    }

    private static void click(SettingsActivity activity, String key) {
        pref(activity, key).performClick();
    }

    private static void answer(boolean yes) {
        // Clicks yes or no on the latest dialog, then settles so its action can finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.yes : R.id.no).performClick();
        settle();
    }

    @Test
    public void settingsListTheAccountRowsOnlyForASignedInUser() {
        SettingsActivity signedIn = settings(true);
        // A signed-in user sees all six rows, and the version row's summary is "1.0".
        for (String key : new String[] {"pushNotifications", "clearCache", "reportIssue", "changePassword", "signOut",
                "deleteAccount"}) {
            assertTrue(key, pref(signedIn, key).isVisible());
        }
        assertEquals("1.0", String.valueOf(pref(signedIn, "version").getSummary()));

        // Signing out first means the guest run really starts anonymous. Then the three account
        // rows are hidden and clear cache still shows.
        TwiddleApp.getAuth().signOut();
        SettingsActivity guest = settings(false);
        assertFalse(pref(guest, "signOut").isVisible());
        assertFalse(pref(guest, "changePassword").isVisible());
        assertFalse(pref(guest, "deleteAccount").isVisible());
        assertTrue(pref(guest, "clearCache").isVisible());
    }

    @Test
    public void notificationsOpenTheSystemSettingsOfTheApp() {
        SettingsActivity activity = settings(false);
        click(activity, "pushNotifications");

        Intent next = nextStarted();
        // The intent opens the system notification settings for this package, with
        // `FLAG_ACTIVITY_NEW_TASK` set.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", next.getAction());
        assertEquals(activity.getPackageName(), next.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        SettingsActivity activity = settings(false);
        // An empty file in a cache subfolder checks that clearing also reaches nested files. The
        // confirmation text must then appear in the window.
        File dir = new File(activity.getCacheDir(), "videos");
        dir.mkdirs();
        File cached = new File(dir, "clip.mp4");
        new FileOutputStream(cached).close();

        click(activity, "clearCache");

        assertFalse(cached.exists());
        assertTrue(hasText(activity.getWindow().getDecorView(), "Cache has been cleared"));
    }

    @Test
    public void reportIssueOpensTheFeedbackForm() {
        SettingsActivity activity = settings(false);
        click(activity, "reportIssue");

        Intent next = nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The report row opens a web form through an `ACTION_VIEW` intent.
        assertTrue(next.getDataString().startsWith("https://docs.google.com/forms/"));
    }

    private static int usersWithToken(String token) {
        // Counts user documents whose `notificationTokens` map has this token set to true. The
        // `settle` lets the query task complete before `getResult` is read.
        Task<QuerySnapshot> query = FirestoreSetup.getFirestore().collection("users")
                .whereEqualTo("notificationTokens." + token, true).get();
        settle();
        return query.getResult().size();
    }

    @Test
    public void signOutAsksThenRestartsAsAGuest() {
        SettingsActivity activity = settings(true);
        String uid = TwiddleApp.getAuth().getCurrentUser().getUid();
        // A user document is created so the token can be stored on it. The same token is saved as
        // the app preference, and sign-out is expected to clear the token from the document.
        FirestoreSetup.getFirestore().collection("users").document(uid).set(new User());
        DatabaseUtilities.updateNotificationToken(uid, "tokKim");
        AppUtils.setPreference(activity, "notificationToken", "tokKim");
        settle();
        assertEquals(1, usersWithToken("tokKim"));
        click(activity, "signOut");
        // No leaves the user signed in and starts nothing.
        answer(false);
        assertNull(nextStarted());
        assertFalse(TwiddleApp.isAnonymous());

        click(activity, "signOut");
        answer(true);

        // Yes signs out, removes the token, finishes the screen and starts `SplashScreen`. Running
        // that splash intent signs in anonymously.
        assertNull(TwiddleApp.getAuth().getCurrentUser());
        assertEquals(0, usersWithToken("tokKim"));
        assertTrue(activity.isFinishing());
        Intent restart = nextStarted();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        start(SplashScreen.class, restart);
        assertTrue(TwiddleApp.isAnonymous());
    }

    private static void type(Activity activity, int layout, String text) {
        ((TextInputLayout) activity.findViewById(layout)).getEditText().setText(text);
    }

    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /**
     * Starts a fresh dialog activity on each call, fills the old, new and confirmation fields,
     * presses OK and settles.
     */
    private PasswordChangeDialog changePassword(String old, String fresh, String confirm) {
        PasswordChangeDialog dialog = start(PasswordChangeDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordChangeDialog.class));
        type(dialog, R.id.old_password, old);
        type(dialog, R.id.new_password, fresh);
        type(dialog, R.id.new_password_confirmation, confirm);
        dialog.findViewById(R.id.ok).performClick();
        settle();
        return dialog;
    }

    @Test
    public void changePasswordReauthenticatesThenSetsTheNewOne() {
        SettingsActivity activity = settings(true);
        click(activity, "changePassword");
        Intent next = nextStarted();
        assertEquals(PasswordChangeDialog.class.getName(), next.getComponent().getClassName());

        // With the right old password, a toast confirms the change and the dialog finishes.
        // Signing in again with the new password succeeds.
        PasswordChangeDialog dialog = changePassword("secret12", "newsecret9", "newsecret9");

        assertEquals(dialog.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        TwiddleApp.getAuth().signOut();
        TwiddleApp.getAuth().signInWithEmailAndPassword("kim@example.com", "newsecret9");
        settle();
        assertNotNull(TwiddleApp.getAuth().getCurrentUser());
    }

    @Test
    public void changePasswordRefusesShortMismatchedAndWrongPasswords() {
        settings(true);

        // "short" has 5 characters and gets the too-short error on the new-password field. A
        // mismatch marks the confirmation field instead.
        PasswordChangeDialog dialog = changePassword("secret12", "short", "short");
        assertEquals(dialog.getString(R.string.password_not_long_enough), error(dialog, R.id.new_password));

        dialog = changePassword("secret12", "newsecret9", "newsecret8");
        assertEquals(dialog.getString(R.string.passwords_dont_match), error(dialog, R.id.new_password_confirmation));

        // A wrong old password shows the authentication-failed toast and leaves the dialog open.
        dialog = changePassword("wrongpass", "newsecret9", "newsecret9");
        assertEquals(dialog.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }

    private AccountDeleteConfirmDialog deleteAccount(String password) {
        AccountDeleteConfirmDialog dialog = start(AccountDeleteConfirmDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountDeleteConfirmDialog.class));
        type(dialog, R.id.password, password);
        dialog.findViewById(R.id.ok).performClick();
        settle();
        return dialog;
    }

    @Test
    public void deleteAccountWarnsAsksForThePasswordAndDeletes() {
        SettingsActivity activity = settings(true);
        // Deleting first shows a warning. Yes on it starts the password confirmation screen.
        click(activity, "deleteAccount");
        answer(true);
        Intent next = nextStarted();
        assertEquals(AccountDeleteConfirmDialog.class.getName(), next.getComponent().getClassName());

        // An empty password gets a field error. A wrong one shows the authentication-failed toast,
        // and the user stays signed in.
        AccountDeleteConfirmDialog dialog = deleteAccount("");
        assertEquals("Please enter a valid password", error(dialog, R.id.password));
        dialog = deleteAccount("wrongpass");
        assertEquals(dialog.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(TwiddleApp.getAuth().getCurrentUser());

        // The right password shows an account-deleted dialog. Yes on it finishes the screen with
        // no current user.
        dialog = deleteAccount("secret12");
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                dialog.getString(R.string.account_deleted)));
        answer(true);
        assertTrue(dialog.isFinishing());
        assertNull(TwiddleApp.getAuth().getCurrentUser());
        // Signing in with the old password now fails, which shows the account itself is gone.
        TwiddleApp.getAuth().signInWithEmailAndPassword("kim@example.com", "secret12");
        settle();
        assertNull(TwiddleApp.getAuth().getCurrentUser());
    }
}
