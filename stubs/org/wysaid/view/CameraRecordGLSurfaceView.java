// Stand-in for the GPU camera library's recording view, a device: recording
// writes a short real mp4 to the given path, made by the host's ffmpeg from a test pattern with
// silent stereo audio, as long as the recording lasted (0.5 s to 60 s) at the preset recording
// size (480x852 unless preset), with the same video header in every clip (no bit-rate box, which a
// device's clips do not have). The end callback runs on the main thread once the file is written.
package org.wysaid.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    /** Receives whether recording started. */
    public interface StartRecordingCallback {
        void startRecordingOver(boolean started);
    }

    /** Called once recording has ended and the file is written. */
    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private static final long MIN_DURATION_MS = 500;
    private static final long MAX_DURATION_MS = 60_000;

    /** Video bit rate of recordings. */
    protected int videoBitRate = 2_000_000;
    /** Frame rate of recordings. */
    protected int frameRate = 30;

    private String recordingPath;
    private long recordingStartedAt;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fails (false) when already recording or when ffmpeg is missing. */
    public void startRecording(String path, StartRecordingCallback callback) {
        boolean started = recordingPath == null && path != null && findFfmpeg() != null;
        if (started) {
            recordingPath = path;
            recordingStartedAt = SystemClock.uptimeMillis();
        }
        if (callback != null) {
            mainHandler.post(() -> callback.startRecordingOver(started));
        }
    }

    /** Writes the clip on a background thread, then calls back on the main thread. */
    public void endRecording(EndRecordingCallback callback) {
        if (recordingPath == null) {
            if (callback != null) {
                mainHandler.post(callback::endRecordingOK);
            }
            return;
        }
        long duration = Math.max(MIN_DURATION_MS,
                Math.min(MAX_DURATION_MS, SystemClock.uptimeMillis() - recordingStartedAt));
        List<String> command = buildCommand(recordingPath, duration);
        File output = new File(recordingPath);
        recordingPath = null;

        Thread thread = new Thread(() -> {
            try {
                writeClip(command);
            } catch (IOException e) {
                output.delete();
                reportError(e);
            }
            if (callback != null) {
                mainHandler.post(callback::endRecordingOK);
            }
        }, "recorder");
        thread.setDaemon(true);
        thread.start();
    }

    private List<String> buildCommand(String path, long durationMs) {
        int fps = frameRate > 0 ? frameRate : 30;
        int bitRate = videoBitRate > 0 ? videoBitRate : 2_000_000;
        String seconds = String.format(Locale.US, "%.3f", durationMs / 1000f);
        File ffmpeg = findFfmpeg();
        List<String> command = new ArrayList<>();
        command.add(ffmpeg != null ? ffmpeg.getPath() : "ffmpeg");
        String[] args = {"-y", "-nostdin", "-hide_banner", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc2=size=" + recordWidth + "x" + recordHeight + ":rate=" + fps,
                "-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
                "-t", seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-b:v", String.valueOf(bitRate),
                "-c:a", "aac", "-b:a", "64k", "-movflags", "+faststart", "-write_btrt", "0", path};
        for (String arg : args) {
            command.add(arg);
        }
        return command;
    }

    private static void writeClip(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("ffmpeg exited with " + exit + ": " + new String(output).trim());
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while recording", e);
        }
    }

    private static File findFfmpeg() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty()) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.isFile() && candidate.canExecute()) {
                    return candidate;
                }
            }
        }
        return null;
    }
}
