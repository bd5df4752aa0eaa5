/*
 * Tests the GIF picker. One test runs with no reachable GIF service and checks the error panel and
 * the two-step back button. The other feeds the list a locally built Giphy response and checks
 * that tapping a GIF downloads a video into the editor. `gifs` turns frame counts into parsed
 * media entries that point at local files. `tapGif` lays the list out, taps one entry, and waits
 * for the download dialog to close.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class GifSearchActivityTest extends TwiddleTestCase {

    @Test
    public void unreachableGifServiceEndsInTheErrorPanelAndBackClearsThenLeaves() {
        GifSearchActivity activity = start(GifSearchActivity.class, new Intent());
        // The first search fails with no network. Five passes are enough for the failure to show
        // the error panel.
        for (int i = 0; i < 5; i++) settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_panel).getVisibility());

        AutoCompleteTextView bar = activity.findViewById(R.id.searchBar);
        bar.setText("dancing cats");
        activity.findViewById(R.id.search).performClick();
        // Starting a search hides the panel at once, and the next failure shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.error_panel).getVisibility());
        for (int i = 0; i < 5; i++) settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_panel).getVisibility());

        // The first back press clears the search text and keeps the screen open. The second back
        // press finishes it.
        activity.findViewById(R.id.back).performClick();
        assertEquals("", bar.getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Giphy's answer (Giphy itself cannot be reached here) for GIFs of these frame counts, each with a
     * looping MP4 and an original MP4 given as local file URLs.
     */
    private static java.util.List<com.giphy.sdk.core.models.Media> gifs(String looping, String original, int... frames) {
        // Builds a JSON list response with one entry per frame count, ids "g0", "g1" and so on.
        // Each entry has an original MP4 with its frame count as a string, a looping MP4, and a
        // downsized image. The SDK's own Gson parses it, so the adapter gets real `Media` objects;
        // for example, frames 30 and 60 give two entries.
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < frames.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"g").append(i).append("\",\"images\":{")
                    .append("\"original\":{\"mp4\":\"").append(original).append("\",\"frames\":\"").append(frames[i])
                    .append("\"},\"looping\":{\"mp4\":\"").append(looping).append("\"},")
                    .append("\"downsized\":{\"url\":\"file:///android_asset/seed/image.png\"}}}");
        }
        return com.giphy.sdk.core.network.engine.DefaultNetworkSession.GSON_INSTANCE.fromJson(json + "]}",
                com.giphy.sdk.core.network.response.ListMediaResponse.class).getData();
    }

    private static void tapGif(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(position).findViewById(R.id.content).performClick();
        // Stops once the latest dialog closes, or after 20 passes.
        for (int i = 0; i < 20 && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); i++) settle();
    }

    @Test
    public void h1_shortGifsLoopingMp4IsDownloadedIntoTheEditorALongOnesMissingOriginalFails() throws Exception {
        GifSearchActivity activity = start(GifSearchActivity.class, new Intent());
        // The looping clip is a copy of a bundled asset. The original points at a file that is
        // never created.
        java.io.File clip = new java.io.File(activity.getFilesDir(), "dance.mp4");
        try (java.io.InputStream in = activity.getAssets().open("seed/post2.mp4")) {
            java.nio.file.Files.copy(in, clip.toPath());
        }
        java.io.File missing = new java.io.File(activity.getFilesDir(), "gone.mp4");
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.giflist);
        list.setAdapter(new com.braritia.twiddle.adapters.GifAdapter(activity,
                gifs(android.net.Uri.fromFile(clip).toString(), android.net.Uri.fromFile(missing).toString(), 30, 60)));

        // The 30-frame GIF is fetched from its looping MP4. The editor is started with
        // `externalVideo` set and a path ending in output_append.mp4, whose bytes match the clip.
        tapGif(list, 0);
        Intent editor = nextStarted();
        assertEquals(VideoEditMain.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("externalVideo", false));
        java.io.File copied = new java.io.File(editor.getStringExtra("soundUrl"));
        assertEquals("output_append.mp4", copied.getName());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(clip.toPath()),
                java.nio.file.Files.readAllBytes(copied.toPath())));
        VideoEditMain opened = VideoEditMainTest.openEditor(editor);
        // The editor's player reports a duration of 2000 ms, within 100 ms.
        assertEquals(2000, opened.getPlayer().getDuration(), 100);

        // The 60-frame GIF is fetched from its missing original, so no activity starts and the
        // download-failed text is shown.
        tapGif(list, 1);
        assertEquals(null, nextStarted());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.download_failed)));
        VideoEditMainTest.letProcessingEnd();
    }
}
