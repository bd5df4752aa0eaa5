/*
 * Drives the camera tab's buttons and preview gestures in Robolectric, then checks the icons,
 * alpha, flashing text, focus marker, zoom and recorded clips that result. Each test first calls
 * cameraTab and then answerPermissions from VideoRecordingFragmentTest. That order is required
 * because answerPermissions fails unless the fragment has already started a permission request.
 * The tapOn and swipe helpers settle the main looper after each gesture, so the fragment's posted
 * work has run before any assertion reads its views.
 */
package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The camera tab's controls: switch camera, torch, beauty, filters, focus and zoom, discard. */
public class VideoRecordingControlsTest extends TwiddleTestCase {

    /**
     * Returns the drawable resource id the image view's current drawable was created from, using
     * Robolectric's record of it. Tests compare this with R.drawable ids to tell which toggle
     * state is shown.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks the view up inside the fragment's own layout and taps it. It then settles, so the
     * click handler and anything it posts have finished before the caller asserts.
     */
    static void tapOn(VideoRecordingFragment camera, int id) {
        tap(camera.getView().findViewById(id));
        settle();
    }

    /** A one-finger swipe across the preview, dx pixels in 30 ms. */
    static void swipe(View preview, int dx, long millis) {
        // Every event shares downTime t. The DOWN is at (150, 200). Three more events follow at
        // millis/3, 2·millis/3 and millis, each moving x by another dx/3, and the last is the UP.
        // With dx 150 and millis 30, the finger covers 150 px in 30 ms (5 px per ms). With dx 3
        // and millis 300 it moves 0.01 px per ms.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        for (int step = 1; step <= 3; step++)
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * step / 3,
                    step == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 150 + dx * step / 3f, 200, 0));
        // Advances the main looper's clock by 200 ms, so delayed work posted in reaction to the
        // gesture runs before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void switchingCameraDimsTheTorchOnTheFrontCameraAndTurnsItOff() {
        VideoRecordingFragment camera = cameraTab("ada@example.com");
        answerPermissions(true);
        // Full alpha shows the torch button is usable on the camera the tab starts with.
        assertEquals(1.0f, camera.torch.getAlpha(), 0);

        tapOn(camera, R.id.button_torch);
        assertEquals(R.drawable.flash_on, icon(camera.torch_image));
        tapOn(camera, R.id.button_torch);
        assertEquals(R.drawable.flash, icon(camera.torch_image));
        // This third tap turns the torch back on. The following camera switch is therefore checked
        // to turn it off, not merely to keep an off state.
        tapOn(camera, R.id.button_torch);

        tapOn(camera, R.id.button_ChangeCamera); // front camera: no torch
        // On the front camera the torch button is dimmed to 0.2 and its icon reset to the off
        // drawable. A further tap must leave it off.
        assertEquals(0.2f, camera.torch.getAlpha(), 0);
        assertEquals(R.drawable.flash, icon(camera.torch_image));
        tapOn(camera, R.id.button_torch);
        assertEquals(R.drawable.flash, icon(camera.torch_image));

        // Switching back restores full alpha. The torch comes back in the off state, so a single
        // tap shows flash_on.
        tapOn(camera, R.id.button_ChangeCamera);
        assertEquals(1.0f, camera.torch.getAlpha(), 0);
        tapOn(camera, R.id.button_torch);
        assertEquals(R.drawable.flash_on, icon(camera.torch_image));
    }

    @Test
    public void beautyFilterTogglesWithItsIconAndMessage() {
        VideoRecordingFragment camera = cameraTab("bea@example.com");
        answerPermissions(true);
        // Each tap flips beauty, showing the matching icon and a message in flashingText.
        tapOn(camera, R.id.button_BeautyMagic);
        assertEquals(R.drawable.filled_beauty, icon(camera.beauty_magic_image));
        assertEquals("Beauty on", camera.flashingText.getText().toString());

        tapOn(camera, R.id.button_BeautyMagic);
        assertEquals(R.drawable.beauty_line, icon(camera.beauty_magic_image));
        assertEquals("Beauty off", camera.flashingText.getText().toString());
    }

    @Test
    public void controlsAreIgnoredBeforeTheCameraIsAllowed() {
        VideoRecordingFragment denied = cameraTab("cleo@example.com");
        // With the camera refused, none of the taps may change anything, so both icons stay at
        // their off drawables.
        answerPermissions(false);
        tapOn(denied, R.id.button_BeautyMagic);
        tapOn(denied, R.id.button_torch);
        assertEquals(R.drawable.beauty_line, icon(denied.beauty_magic_image));
        assertEquals(R.drawable.flash, icon(denied.torch_image));
        // A fast 150 px swipe, which would change the filter on a ready camera, must leave the
        // flashing text empty.
        swipe(denied.cameraView, 150, 30);
        assertEquals("", denied.flashingText.getText().toString());
        swipe(denied.cameraView, 0, 40); // a tap: no focus marker
        assertEquals(0f, denied.focusMarkerLayout.getChildAt(0).getTranslationX(), 0);
    }

    @Test
    public void controlsAreIgnoredWhileRecording() {
        VideoRecordingFragment camera = cameraTab("cora@example.com");
        answerPermissions(true);
        View capture = camera.getView().findViewById(R.id.button_capture);
        // Presses capture and keeps it held. The loop settles until progress passes 900, capped at
        // 400 rounds, so a stalled recording fails the assertions instead of hanging.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < 400 && camera.progressBar.getProgress() < 900; i++) settle();
        // These taps are not settled individually and land while capture is still held down, that
        // is, during recording.
        tap(camera.getView().findViewById(R.id.button_BeautyMagic));
        tap(camera.getView().findViewById(R.id.button_torch));
        tap(camera.getView().findViewById(R.id.button_ChangeCamera));
        // Releasing capture ends the clip. Up to 50 settles wait for the clip to appear in
        // getRecordings.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 50 && camera.getRecordings().isEmpty(); i++) settle();
        assertEquals(1, camera.getRecordings().size());
        // None of the three taps took effect: beauty and torch stay off, and torch alpha 1.0 shows
        // the camera was not switched.
        assertEquals(R.drawable.beauty_line, icon(camera.beauty_magic_image));
        assertEquals(R.drawable.flash, icon(camera.torch_image));
        assertEquals(1.0f, camera.torch.getAlpha(), 0); // still the back camera
    }

    @Test
    public void flingingThePreviewStepsThroughTheColourFilters() {
        VideoRecordingFragment camera = cameraTab("dora@example.com");
        answerPermissions(true);
        // Beauty is turned on first, so the first filter swipe can be seen to clear it.
        tapOn(camera, R.id.button_BeautyMagic);

        // A positive dx steps forward from None to Vignette and then Exposure. Negative swipes
        // step back through Vignette to None, and one more step back from None lands on Emboss.
        swipe(camera.cameraView, 150, 30);
        assertEquals("Vignette", camera.flashingText.getText().toString());
        assertEquals(R.drawable.beauty_line, icon(camera.beauty_magic_image)); // a filter replaces beauty
        swipe(camera.cameraView, 150, 30);
        assertEquals("Exposure", camera.flashingText.getText().toString());
        swipe(camera.cameraView, 3, 300); // too slow for a fling
        assertEquals("Exposure", camera.flashingText.getText().toString());
        swipe(camera.cameraView, -150, 30);
        swipe(camera.cameraView, -150, 30);
        assertEquals("None", camera.flashingText.getText().toString());
        swipe(camera.cameraView, -150, 30);
        assertEquals("Emboss", camera.flashingText.getText().toString());
    }

    @Test
    public void tapFocusesWhereTouchedAndPinchZooms() {
        VideoRecordingFragment camera = cameraTab("edna@example.com");
        answerPermissions(true);
        View preview = camera.cameraView;
        long t = SystemClock.uptimeMillis();
        // A still touch at (120, 160), held for 40 ms, counts as a tap. The focus marker, the
        // first child of focusMarkerLayout, must end up centred on that point.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 160, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 160, 0));
        settle();
        View marker = camera.focusMarkerLayout.getChildAt(0);
        // Translation sets the marker's top-left corner, so centring it subtracts half the width
        // from both coordinates. For example, a 100 px wide marker tapped at (120, 160) sits at
        // (70, 110). The 0.5 tolerance absorbs rounding.
        int half = marker.getLayoutParams().width / 2;
        assertEquals(120 - half, marker.getTranslationX(), 0.5);
        assertEquals(160 - half, marker.getTranslationY(), 0.5);

        // Pointer ids 0 and 1 form the pinch. The first finger goes down alone, and the second
        // joins at step 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // At step 0 the second finger is added with ACTION_POINTER_DOWN, which carries pointer
        // index 1 in the action's index bits. Steps 1 to 5 move each finger 10 px outward,
        // widening the gap from 200 px to 300 px (a 1.5× spread), and the zoom must end above 1.1.
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = 100 - step * 10;
            b.x = 300 + step * 10;
            a.y = b.y = 200;
            a.pressure = b.pressure = 1;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // eventTime rises 10 ms per step. The trailing arguments are metaState and buttonState
            // 0, x and y precision 1, then deviceId, edgeFlags, source and flags, all 0.
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step + 10, action, 2, fingers,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(camera.cameraView.getZoom() > 1.1f);
    }

    @Test
    public void backWithClipsAsksBeforeDiscardingThem() {
        VideoRecordingFragment camera = cameraTab("fern@example.com");
        answerPermissions(true);
        // Two clips are recorded first, so back has something to discard.
        hold(camera, 900);
        hold(camera, 900);
        camera.getActivity().onBackPressed();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title, message and both button labels are checked in order.
        assertEquals("Discard video|Do you want to discard this twiddle?|No|Yes|", texts(dialog.findViewById(android.R.id.content)));
        // Answering No keeps both clips.
        tap(dialog.findViewById(R.id.no));
        assertEquals(2, camera.getRecordings().size());

        camera.getActivity().onBackPressed();
        settle();
        // Answering Yes discards the clips and resets the recording UI: progress returns to 0,
        // done is hidden and the mode carousel shows again.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        settle();
        assertEquals(0, camera.getRecordings().size());
        assertEquals(0, (int) camera.progressBar.getProgress());
        assertEquals(View.GONE, camera.done.getVisibility());
        assertEquals(View.VISIBLE, camera.recording_modes.getVisibility());

        camera.getActivity().onBackPressed(); // nothing left to discard: back leaves the camera tab
        settle();
        assertEquals(R.id.navigation_home, ((BottomNavigationView) camera.getActivity().findViewById(R.id.nav_view)).getSelectedItemId());
    }
}
