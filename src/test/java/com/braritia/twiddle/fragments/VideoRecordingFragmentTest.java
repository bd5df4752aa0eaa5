/*
 * Provides the shared camera-tab setup and checks the permission flow and basic clip recording.
 * cameraTab creates a user, starts the main screen and selects the camera tab. answerPermissions
 * finds the permissions activity the app started and delivers the chosen answer. hold presses
 * capture for a measured stretch of progress and then waits for the new clip. The other camera
 * test classes import these helpers too.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.garvonia.androidpermissions.PermissionsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoRecordingFragmentTest extends TwiddleTestCase {

    /**
     * Granted or denied together as one group by answerPermissions, and also passed to
     * onRequestPermissionsResult as the requested names.
     */
    static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The camera tab of the main screen, as a signed-in user opens it. */
    static VideoRecordingFragment cameraTab(String email) {
        // The settle lets account creation complete before FeedlineActivity is started.
        TwiddleApp.getAuth().createUserWithEmailAndPassword(email, "secret1");
        settle();
        FeedlineActivity activity = start(FeedlineActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_camera);
        settle();
        // The fragment is looked up in fragment_container after the tab switch, so the cast relies
        // on the camera fragment being the one shown there.
        return (VideoRecordingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The user answers the system permission dialog that the app's request opened. */
    static void answerPermissions(boolean allow) {
        Intent request = null;
        // Drains every intent started so far and keeps the last one whose component is
        // PermissionsActivity. Intents for other activities are dropped.
        for (Intent next = nextStarted(); next != null; next = nextStarted())
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PermissionsActivity.class.getName()))
                request = next;
        assertTrue("no permission request", request != null);
        // The permission state is set on the shadow application before the callback runs with
        // request code 1. The results array passed is empty.
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA_PERMISSIONS);
        dialog.onRequestPermissionsResult(1, CAMERA_PERMISSIONS, new int[0]);
        settle();
    }

    @Test
    public void cameraTabAsksForPermissionsAndTheGrantButtonAsksAgain() {
        VideoRecordingFragment camera = cameraTab("paula@example.com");
        View panel = camera.getView().findViewById(R.id.permissions_panel);
        answerPermissions(false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A denial keeps the panel visible and cameraReady false. The grant button then starts a
        // fresh request, which the next answerPermissions call answers.
        assertTrue(!camera.cameraReady);

        tap(camera.getView().findViewById(R.id.grant_permission));
        answerPermissions(true);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(camera.cameraReady);
    }

    /** Holds the capture button until the bar has counted about the given time, then lets go. */
    static void hold(VideoRecordingFragment camera, int millis) {
        View capture = camera.getView().findViewById(R.id.button_capture);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Progress is measured from its value when capture was pressed, so each hold adds about
        // millis on top of earlier clips. For example, a 900 hold followed by a 1300 hold leaves
        // the bar at 2200 or more.
        int start = camera.progressBar.getProgress();
        for (int i = 0; i < 400 && camera.progressBar.getProgress() - start < millis; i++) settle();
        // The clip count is taken before release, so the wait loop stops as soon as the new clip
        // appears, after at most 50 settles.
        int clips = camera.getRecordings().size();
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 50 && camera.getRecordings().size() == clips; i++) settle();
    }

    @Test
    public void holdingCaptureRecordsClipsIntoTheStrip() {
        VideoRecordingFragment camera = cameraTab("quinn@example.com");
        answerPermissions(true);
        hold(camera, 900);
        hold(camera, 1300);
        assertEquals(2, camera.getRecordings().size());
        // The second clip's file must have content, and the bar's total must cover both holds.
        assertTrue(camera.getRecordings().get(1).file.length() > 0);
        assertTrue(camera.progressBar.getProgress() >= 2200);
        assertEquals(View.VISIBLE, camera.done.getVisibility());
    }
}
