/*
 * Robolectric tests of the AI story gallery reached through the camera tab. DeviceMediaStore fills
 * an in-memory media provider with test-pattern videos that the ffmpeg command-line tool writes to
 * disk. ProbingMetadataRetriever shadows MediaMetadataRetriever and answers its queries by running
 * ffprobe on those files. The tests choose videos in the gallery and check the editor intent and
 * the size and length of the story file, the limits on the selection, and the message shown
 * without storage permission. install() must run before addVideo, and both tools must be on the
 * PATH of the test machine.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.braritia.twiddle.fragments.AIStoryGalleryFragmentTest.DeviceMediaStore.addVideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.util.AppUtils;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** D17: an AI story made from videos on the device. */
@Config(shadows = AIStoryGalleryFragmentTest.ProbingMetadataRetriever.class)
public class AIStoryGalleryFragmentTest extends TwiddleTestCase {

    /** The camera tab switched to the AI story mode, showing the device's videos. */
    static AIStoryGalleryFragment aiStory(String email) {
        // Grants the permission request, switches the camera's mode pager to item 1, and waits up
        // to 50 settles for the gallery's adapter to be set.
        VideoRecordingFragment camera = VideoRecordingFragmentTest.cameraTab(email);
        VideoRecordingFragmentTest.answerPermissions(true);
        camera.recording_modes.setCurrentItem(1);
        settle();
        View container = camera.getView().findViewById(R.id.ai_story_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        AIStoryGalleryFragment gallery = (AIStoryGalleryFragment) camera.getChildFragmentManager().findFragmentById(R.id.ai_story_container);
        for (int i = 0; i < 50 && gallery.videoList.getAdapter() == null; i++) settle();
        // Measuring and laying out at 1080×1600 creates the view holders; without it
        // findViewHolderForAdapterPosition returns null and select() fails.
        gallery.videoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        gallery.videoList.layout(0, 0, 1080, 1600);
        return gallery;
    }

    /** Taps the videos at the given places in the gallery, then next. */
    static void select(AIStoryGalleryFragment gallery, int... positions) {
        // Taps every given position and then next; with no positions, only next is tapped.
        for (int position : positions) tap(gallery.videoList.findViewHolderForAdapterPosition(position).itemView);
        tap(gallery.getView().findViewById(R.id.next));
    }

    @Test
    public void d17_chosenVideosBecomeAStoryInTheEditor() throws Exception {
        DeviceMediaStore.install();
        addVideo("walk.mp4", 6, 320, 240);
        addVideo("dog.mp4", 8, 240, 640);
        addVideo("sea.mp4", 4, 240, 320);
        AIStoryGalleryFragment gallery = aiStory("bea@example.com");
        assertEquals(3, gallery.videoList.getAdapter().getItemCount());
        select(gallery, 0, 2);
        Intent editor = VideoRecordingClipsTest.awaitStarted(VideoEditMain.class.getName());
        assertTrue("editor not opened", editor != null);
        // The story's file URI is passed to the editor in the "soundUrl" extra.
        File story = new File(AppUtils.getFilesDirPath(gallery.getContext(), "output_append.mp4"));
        assertEquals(Uri.fromFile(story).toString(), editor.getStringExtra("soundUrl"));
        // ffprobe prints the first video stream's width and height, one per line; splitting on
        // whitespace gives ["480", "848"] to compare.
        assertEquals(java.util.Arrays.asList("480", "848"), java.util.Arrays.asList(run("ffprobe", "-v", "error",
                "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "default=nw=1:nk=1",
                story.getPath()).trim().split("\\s+")));
        // Four 2.5 s clips at 22 fps; each may come out up to two frames (91 ms) short, as its random
        // start falls between the source's frames.
        assertEquals(10000, VideoRecordingClipsTest.durationMs(story), 400);
    }

    @Test
    public void d17_theSelectionMustHoldOneToFiveVideosLongEnoughForAStory() throws Exception {
        DeviceMediaStore.install();
        // Six 64×64 clips: clip0 and clip1 last 2 s each and the rest last 3 s.
        for (int i = 0; i < 6; i++) addVideo("clip" + i + ".mp4", i < 2 ? 2 : 3, 64, 64);
        AIStoryGalleryFragment gallery = aiStory("carl@example.com");
        // An empty selection is refused with the two-video message, and six videos are refused
        // with the five-video message.
        select(gallery);
        assertEquals(gallery.getString(R.string.please_select_2_videos), ShadowToast.getTextOfLatestToast());
        select(gallery, 0, 1, 2, 3, 4, 5);
        assertEquals(gallery.getString(R.string.please_select_5_videos), ShadowToast.getTextOfLatestToast());

        // Taps toggle a video's selection, so after all six were chosen, tapping 0–3 unselects
        // them and leaves positions 4 and 5.
        select(gallery, 0, 1, 2, 3); // leaves the two oldest, each shorter than a story's 2.5 s segment
        // The duration check answers asynchronously, so this waits up to 100 settles for its toast
        // before asserting it.
        for (int i = 0; i < 100 && !"Durations were too small".equals(ShadowToast.getTextOfLatestToast()); i++) settle();
        assertEquals("Durations were too small", ShadowToast.getTextOfLatestToast());
        // A null result means the editor never started.
        assertTrue(VideoRecordingClipsTest.awaitStarted(VideoEditMain.class.getName()) == null);
    }

    @Test
    public void d17_withoutStorageAccessTheGallerySaysWhy() {
        DeviceMediaStore.install();
        VideoRecordingFragment camera = VideoRecordingFragmentTest.cameraTab("dora@example.com");
        // Permission is refused twice: once when the camera tab asks, and again after the switch
        // to the AI story mode.
        VideoRecordingFragmentTest.answerPermissions(false);
        camera.recording_modes.setCurrentItem(1);
        settle();
        VideoRecordingFragmentTest.answerPermissions(false);
        AIStoryGalleryFragment gallery = (AIStoryGalleryFragment) camera.getChildFragmentManager().findFragmentById(R.id.ai_story_container);
        assertTrue(texts(gallery.loadingView).contains("Permission to read your files is needed for AI Story to work"));
        // With no permission, the list is never given an adapter.
        assertTrue(gallery.videoList.getAdapter() == null);
    }

    /** The device's media store: the videos list as the media scanner registers them. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * In-memory database holding the single video table; created in onCreate.
         */
        private SQLiteDatabase db;

        /** The device with its media store, before any video is on it. */
        public static void install() {
            // Registers the provider under the "media" authority that MediaStore URIs use, so the
            // resolver's video queries and inserts reach it.
            Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        }

        /** Makes a test-pattern video in the device's camera folder and registers it. */
        public static Uri addVideo(String name, double seconds, int width, int height) throws Exception {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
            file.getParentFile().mkdirs();
            // Renders the testsrc pattern at 10 fps for the given seconds as H.264 yuv420p; -y
            // overwrites a file left by an earlier add.
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10",
                    "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    file.getPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getPath());
            // Duration is stored in milliseconds, truncated: 2.5 s becomes 2500.
            values.put(MediaStore.Video.Media.DURATION, (long) (seconds * 1000));
            // nanoTime grows with each call, so a video added later always gets a larger
            // DATE_ADDED.
            values.put(MediaStore.Video.Media.DATE_ADDED, System.nanoTime());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // The insert returns the collection URI with the new row id appended.
            Uri video = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Lets openInputStream on the returned URI read the file, opening a fresh stream for
            // each call; a file that has gone away surfaces as IllegalStateException.
            org.robolectric.Shadows.shadowOf(resolver).registerInputStreamSupplier(video, () -> {
                try {
                    return new java.io.FileInputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return video;
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore constants (_data, duration, date_added, mime_type)
            // that addVideo and the gallery use.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, duration INTEGER, "
                    + "date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI ending in digits names one row: for …/media/3, any given selection is replaced
            // by "_id = ?" with argument "3".
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id = ?";
                args = new String[] {uri.getLastPathSegment()};
            }
            return db.query("video", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4, whatever it points to.
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's media metadata reader: it reads the file it is given (through ffprobe). */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingMetadataRetriever {
        /**
         * The file being probed, set by either setDataSource overload.
         */
        private File source;

        @Implementation
        protected void setDataSource(String path) throws Exception {
            source = new File(path);
            // Probing at once makes an unreadable path throw here, at setDataSource, not later at
            // extractMetadata.
            probe("format=format_name");
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) throws Exception {
            // A file URI is probed in place. Other URIs are copied to a new temp file through the
            // resolver, which reaches the stream supplier that addVideo registered.
            if ("file".equals(uri.getScheme())) {
                setDataSource(uri.getPath());
                return;
            }
            source = File.createTempFile("probe", ".mp4");
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            probe("format=format_name");
        }

        @Implementation
        protected String extractMetadata(int key) throws Exception {
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // ffprobe prints seconds; "6.000000" becomes 6000 ms.
                    return String.valueOf((long) (Double.parseDouble(probe("format=duration")) * 1000));
                case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                    // ffprobe names the mp4 family as a comma list such as "mov,mp4,…", hence the
                    // contains check.
                    return probe("format=format_name").contains("mp4") ? "video/mp4" : null;
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return probe("stream=width");
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return probe("stream=height");
                default:
                    // Any other key gets null, as an absent tag would.
                    return null;
            }
        }

        @Implementation
        protected void release() {
        }

        /** What ffprobe reads from the source; a file it cannot read fails as the device's reader does. */
        private String probe(String entry) throws Exception {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    entry, "-of", "default=nw=1:nk=1", source.getPath()).redirectErrorStream(true).start();
            // stderr is merged into the output, so ffprobe's own error text ends up in the
            // exception message.
            String out = new String(process.getInputStream().readAllBytes()).trim();
            if (process.waitFor() != 0) throw new IllegalArgumentException("cannot read " + source + ": " + out);
            // Empty output, such as a width asked of a file without a video stream, becomes null.
            return out.isEmpty() ? null : out;
        }
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor so a full pipe cannot stall the process, then asserts
        // exit code 0, with the output as the failure message.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
