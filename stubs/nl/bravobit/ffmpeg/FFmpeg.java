// Stand-in for the FFmpeg wrapper: hands each command to the host's ffmpeg
// executable (found on PATH; on Debian /usr/bin/ffmpeg, apt package ffmpeg). A command runs on a
// background thread; onStart, every output line as progress, success or failure (with the whole
// output) and finish are delivered to the handler on the main thread. One command at a time per
// instance; a killed command reports nothing more.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final FFbinaryContextProvider contextProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The command in progress, or null. Guarded by this. */
    private Run current;

    public FFmpeg(FFbinaryContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /** One shared instance for the application. */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new FFmpeg(() -> app);
        }
        return instance;
    }

    /** True when an ffmpeg executable is on PATH. */
    public boolean isSupported() {
        return findFfmpeg() != null;
    }

    public synchronized boolean isCommandRunning() {
        return current != null;
    }

    /** Stops the running command; its handler hears nothing more. */
    public synchronized void killRunningProcesses() {
        if (current == null) {
            return;
        }
        current.killed = true;
        if (current.process != null) {
            current.process.destroyForcibly();
        }
        current = null;
    }

    /**
     * execute: runs ffmpeg with the given arguments (without the leading "ffmpeg").
     *
     * @throws IllegalStateException when this instance is still running a command
     */
    public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler) {
        if (current != null) {
            throw new IllegalStateException("An ffmpeg command is already running");
        }
        Run run = new Run();
        current = run;

        List<String> command = new ArrayList<>();
        File ffmpeg = findFfmpeg();
        command.add(ffmpeg != null ? ffmpeg.getPath() : "ffmpeg");
        command.addAll(Arrays.asList(args));
        Context context = contextProvider.provide();
        File workDir = context != null ? context.getFilesDir() : null;

        deliver(run, handler::onStart);
        Thread thread = new Thread(() -> execute(run, command, workDir, handler), "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private void execute(Run run, List<String> command, File workDir, ExecuteBinaryResponseHandler handler) {
        StringBuilder output = new StringBuilder();
        boolean success;
        try {
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            if (workDir != null && workDir.isDirectory()) {
                builder.directory(workDir);
            }
            Process process = builder.start();
            synchronized (this) {
                run.process = process;
                if (run.killed) {
                    process.destroyForcibly();
                }
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    String progress = line;
                    deliver(run, () -> handler.onProgress(progress));
                }
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            output.append(e).append('\n');
            success = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append(e).append('\n');
            success = false;
        }

        synchronized (this) {
            if (current == run) {
                current = null;
            }
        }
        String result = output.toString();
        boolean succeeded = success;
        deliver(run, () -> {
            if (succeeded) {
                handler.onSuccess(result);
            } else {
                handler.onFailure(result);
            }
            handler.onFinish();
        });
    }

    /** Posts to the main thread, dropping the call if the command has been killed by then. */
    private void deliver(Run run, Runnable callback) {
        mainHandler.post(() -> {
            if (!run.killed) {
                callback.run();
            }
        });
    }

    private static File findFfmpeg() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.isEmpty()) {
                continue;
            }
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate;
            }
        }
        return null;
    }

    private static final class Run {
        volatile boolean killed;
        Process process;
    }
}
