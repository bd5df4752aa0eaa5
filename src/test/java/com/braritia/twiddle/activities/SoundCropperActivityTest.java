/*
 * Robolectric tests for the sound cropper. song copies a bundled asset into the public music
 * folder and registers its duration with the metadata retriever and media player shadows, since
 * Robolectric decodes no audio, and crop builds the intent a caller would send. The tests start
 * the activity with that intent and check the shown name and length, the result after a drag on
 * the range and a tap on ok, how the waveform view draws, and that refused storage access cancels
 * the screen.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.garvonia.androidpermissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SoundCropperActivityTest extends TwiddleTestCase {

    /** A song in the device's music folder, as the media framework describes it (Robolectric decodes nothing). */
    static File song(String asset, String name, int millis) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The folder must either exist already or be created, otherwise the copy into it would
        // fail.
        assertTrue(music.isDirectory() || music.mkdirs());
        File file = new File(music, name);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            // REPLACE_EXISTING lets several tests write the same file name without the copy
            // failing.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
        // The provider answers for every data source, so the last song registered decides the
        // duration every player reports.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /** The explicit intent a caller would send: the sound's name, path and type. */
    static Intent crop(File song, String name, String type) {
        // total_duration is always 30000 here, whatever duration was registered for the song.
        return new Intent(RuntimeEnvironment.getApplication(), SoundCropperActivity.class)
                .putExtra("sound_name", name).putExtra("sound_path", song.getAbsolutePath())
                .putExtra("sound_type", type).putExtra("total_duration", 30000);
    }

    @Test
    public void d34_okCropsTheSoundAndReturnsTheCroppedFile() throws Exception {
        // Read access is granted before start so the cropper does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File song = song("seed/tone.mp3", "Evening hum.mp3", 2000);
        SoundCropperActivity cropper = start(SoundCropperActivity.class, crop(song, "Evening hum", ".mp3"));
        assertEquals("Evening hum", ((TextView) cropper.findViewById(R.id.songtext)).getText().toString());
        // The 2000 ms registered by song is expected to show as 00:02.
        assertEquals("00:02", ((TextView) cropper.findViewById(R.id.total_sound)).getText().toString());
        // The user drags the range's start a quarter of the way in.
        me.bendik.simplerangeview.SimpleRangeView range = cropper.findViewById(R.id.range_bar_sound_crop);
        // A down and an up at the same point, a quarter of the view's width across and one pixel
        // down, act as a tap on the range view; the start must then be above zero, so the crop is
        // shorter than the whole sound.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, range.getWidth() / 4f, 1, 0));
        assertTrue(range.getStart() > 0);
        tap(cropper.findViewById(R.id.ok));
        // Up to 600 settle rounds are allowed for the crop to finish; the loop stops early once
        // the activity is finishing, and the bound keeps a crop that never ends from looping
        // forever.
        for (int i = 0; i < 600 && !cropper.isFinishing(); i++) settle();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
        assertEquals("Evening hum", result.getStringExtra("name"));
        // The returned duration is the range length times 50; with start 5 and end 20 that is 15 ×
        // 50 = 750.
        assertEquals((range.getEnd() - range.getStart()) * 50, result.getIntExtra("duration", -1));
    }

    @Test
    public void d34_theWaveformIsDrawnWithinItsView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File song = song("seed/tone.mp3", "Evening hum.mp3", 2000);
        View waveform = start(SoundCropperActivity.class, crop(song, "Evening hum", ".mp3")).findViewById(R.id.waveform);
        // A bitmap of the view's own size backs the canvas, so drawing has the same bounds as the
        // view.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                waveform.getWidth(), waveform.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waveform.draw(canvas);
        // The legacy canvas shadow records drawRect calls, which lets the test count the bars
        // drawn and read the last one.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertTrue(drawn.getRectPaintHistoryCount() > 10);
        assertTrue(drawn.getLastDrawnRect().left < waveform.getWidth());
    }

    @Test
    public void d34_deniedStorageCancels() throws Exception {
        File song = song("seed/tone2.m4a", "Chimes.m4a", 2000);
        // Permission is denied after the song is set up, so starting the cropper leads to a
        // PermissionsActivity request instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SoundCropperActivity cropper = start(SoundCropperActivity.class, crop(song, "Chimes", ".m4a"));
        Intent request = nextStarted();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED; answering the request with it must finish the
        // cropper with RESULT_CANCELED.
        dialog.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1});
        settle();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }
}
