/*
 * Robolectric tests for the start page and for how guests reach it: a guest who taps the profile
 * tab, the notifications tab or a follow button gets a must-sign-in dialog whose yes button opens
 * StartPage. Other tests check the tutorial fragment, the one-time beta notice and the buttons of
 * the panel. For Facebook log-in, facebookAnswers builds the profile bundle and access token
 * itself and calls the private handleFacebookAccessToken by reflection, and storedUser then reads
 * back the resulting user document. Dialog checks go through ShadowDialog, which records each
 * dialog shown.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.authentication.LogInActivity;
import com.braritia.twiddle.authentication.SignUpName;
import com.braritia.twiddle.model.User;
import com.facebook.AccessToken;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

public class StartPageTest extends TwiddleTestCase {

    private StartPage startPage() {
        return start(StartPage.class, new Intent(RuntimeEnvironment.getApplication(), StartPage.class));
    }

    private static boolean dialogShows(String text) {
        // Dialogs that were shown and later dismissed stay in this list, so each one must still be
        // showing as well as contain the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    private static boolean anyDialogOpen() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    @Test
    public void aGuestTappingProfileIsAskedToSignInAndGetsTheStartPage() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        FeedlineActivity feed = start(FeedlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedlineActivity.class));
        BottomNavigationView tabs = feed.findViewById(R.id.nav_view);

        // Selecting the profile tab as a guest asks for sign-in; no starts nothing, while yes on
        // the dialog raised by the notifications tab opens StartPage.
        tabs.setSelectedItemId(R.id.navigation_profile);
        assertTrue(dialogShows(feed.getString(R.string.must_sign_in)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertNull(nextStarted());

        tabs.setSelectedItemId(R.id.navigation_notifications);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGuestFollowingFromAProfileGetsTheStartPageInANewTask() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("type", "user").putExtra("id", "uBruno");
        FragmentHostActivity host = start(FragmentHostActivity.class, profile);

        tap(host.findViewById(R.id.profile_follows));
        assertTrue(dialogShows(host.getString(R.string.must_sign_in)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));

        Intent next = nextStarted();
        assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
        // StartPage started from the host screen carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theStartPageShowsTheTutorialAndTheBetaNoticeOnce() {
        StartPage page = startPage();
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(dialogShows(page.getString(R.string.beta_title)));
        // reset clears the recorded dialogs, so the second page is judged only on what it shows
        // itself, and the notice must not appear again.
        ShadowDialog.reset();

        StartPage again = startPage();
        assertFalse(dialogShows(again.getString(R.string.beta_title)));
        // Back on the start page finishes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePanelOpensLegalPagesLogInSignUpAndGuest() {
        StartPage page = startPage();
        tap(page.findViewById(R.id.privacy_policy));
        assertEquals("http://app.example/Legal/Privacy", nextStarted().getDataString());
        tap(page.findViewById(R.id.terms_of_use));
        assertEquals("http://app.example/Legal/Terms-Of-Use", nextStarted().getDataString());
        tap(page.findViewById(R.id.signin));
        assertEquals(LogInActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(page.findViewById(R.id.signup));
        assertEquals(SignUpName.class.getName(), nextStarted().getComponent().getClassName());

        // Going on as a guest opens the feed and finishes the start page.
        tap(page.findViewById(R.id.guest));
        assertEquals(FeedlineActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /**
     * Facebook's servers cannot be reached here: the chain starts where the Graph "me" answer, made
     * into the profile bundle, is handed on with the login's access token.
     */
    private StartPage facebookAnswers(String email, String first, String last, String token) throws Exception {
        StartPage page = startPage();
        // Dialogs the start page shows on opening, such as the beta notice, are cleared so later
        // checks see only those raised by the Facebook chain.
        ShadowDialog.reset();
        Bundle profile = new Bundle();
        profile.putString("facebook_id", "fb" + first);
        profile.putString("first_name", first);
        profile.putString("last_name", last);
        profile.putString("email", email);
        profile.putString("profile_photo", "https://graph.facebook.com/fb" + first + "/picture?type=large&width=400&height=500");
        // The token expires an hour after now (3600000 ms), so it is not already expired when
        // handed on, and it grants the email permission.
        AccessToken accessToken = new AccessToken(token, "1234567890", "fb" + first,
                Collections.singleton("email"), null, null, null, new Date(System.currentTimeMillis() + 3600000L),
                null, null);
        // getDeclaredMethod finds the private method with these exact parameter types, and
        // setAccessible allows the call from outside the class.
        Method handOn = StartPage.class.getDeclaredMethod("handleFacebookAccessToken", AccessToken.class, Bundle.class);
        handOn.setAccessible(true);
        handOn.invoke(page, accessToken, profile);
        settle();
        return page;
    }

    private static User currentUserDoc() {
        return storedUser(TwiddleApp.getAuth().getCurrentUser().getUid());
    }

    @Test
    public void facebookLogInCreatesTheUserAndOpensHome() throws Exception {
        facebookAnswers("lena@example.com", "Lena", "Berg", "tokenLena");

        assertFalse(anyDialogOpen());
        assertEquals(FeedlineActivity.class.getName(), nextStarted().getComponent().getClassName());
        User lena = currentUserDoc();
        // The username is the first and last name, lower-cased and joined by a dot.
        assertEquals("lena.berg", lena.username);
        assertEquals("lena@example.com", lena.email);
        assertEquals("fbLena", lena.facebook_id);
    }

    @Test
    public void aSecondFacebookNameGetsANumberAndAReturningUserIsNotCreatedAgain() throws Exception {
        facebookAnswers("lena@example.com", "Lena", "Berg", "tokenLena");
        String lenaUid = TwiddleApp.getAuth().getCurrentUser().getUid();
        TwiddleApp.getAuth().signOut();
        // A different email with the same name gets the next free username, with 1 appended.
        facebookAnswers("other.lena@example.com", "Lena", "Berg", "tokenOtherLena");
        assertEquals("lena.berg1", currentUserDoc().username);
        TwiddleApp.getAuth().signOut();

        // Logging in again with the first email and token gives back the first account's uid and
        // its unchanged username rather than creating a new user.
        facebookAnswers("lena@example.com", "Lena", "Berg", "tokenLena");

        assertEquals(lenaUid, TwiddleApp.getAuth().getCurrentUser().getUid());
        assertEquals("lena.berg", currentUserDoc().username);
    }

    @Test
    public void facebookLogInOnAPasswordAccountAsksForThePassword() throws Exception {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("mara@example.com", "secret12");
        settle();
        StartPage page = facebookAnswers("mara@example.com", "Mara", "Vos", "tokenMara");

        // The email already belongs to a password account, so the log-in stops on a dialog asking
        // for the password; exactly one dialog is open and no screen is started.
        assertTrue(dialogShows(page.getString(R.string.email_exists_login_using_pass)));
        assertNull(nextStarted());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void aBadFacebookEmailClosesTheProgressDialog() throws Exception {
        // An email with no at sign fails the log-in: no dialog stays open, the progress dialog
        // included, and nothing is started.
        facebookAnswers("nico-at-example", "Nico", "Ross", "tokenNico");

        assertFalse(anyDialogOpen());
        assertNull(nextStarted());
    }

    @Test
    public void aFailedEmailLookupSaysTheFacebookLogInFailed() throws Exception {
        StartPage page = facebookAnswers("nico-at-example", "Nico", "Ross", "tokenNico");
        // The same failure also shows the fb_login_failed toast.
        assertEquals(page.getString(R.string.fb_login_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
