/*
 * Runs a batch of ffmpeg commands at the same time and reports a single combined result.
 * runCommands creates one CommandCallback per command. Each callback's constructor splits its
 * command string into arguments and starts it, and the ffmpeg handler passes the outcome to
 * onDataAvailable, which records success and calls onFinished. A shared AtomicInteger counts
 * successes, and a failure stops the other sessions' running processes.
 */
package com.braritia.twiddle.media;

import android.content.Context;

import com.braritia.twiddle.backend.DataCallback;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFbinaryContextProvider;
import nl.bravobit.ffmpeg.FFmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a list of ffmpeg commands and reports whether all of them succeeded
 */
public class CommandRunner {
    /**
     * Returns the callbacks so a caller can cancel their sessions; by then every command has
     * already been started.
     */
    public static List<CommandCallback> runCommands(final Context context, final List<String> commands, final DataCallback<Boolean> callback) {
        final List<CommandCallback> callbacks = new ArrayList<>();
        final AtomicInteger finished = new AtomicInteger(0);

        for (String command : commands) {
            callbacks.add(new CommandCallback(context, command) {
                @Override
                public void onFinished() {
                    // On a failure, every callback created so far is asked to stop, and the caller
                    // gets false.
                    if (!success) {
                        for (CommandCallback runningCallback : callbacks) {
                            runningCallback.cancelIfRunning();
                        }

                        callback.onDataAvailable(false);
                        return;
                    }

                    // True is reported only when the success count reaches the number of commands,
                    // for example on the third success of three; an empty list never reports.
                    if (finished.incrementAndGet() == commands.size()) {
                        callback.onDataAvailable(true);
                    }
                }
            });
        }

        return callbacks;
    }

    abstract static class CommandCallback extends DataCallback<Boolean> {
        FFmpeg session;
        Context context;
        public Boolean success;

        public CommandCallback(Context applicationContext, String command) {
            super();
            // Only the application context is kept, so the session does not hold on to an
            // activity.
            this.context = applicationContext.getApplicationContext();
            session = new FFmpeg(new FFbinaryContextProvider() {
                @Override
                public Context provide() {
                    return context;
                }
            });

            List<String> arguments = new ArrayList<>();

            // Split into arguments, keeping quoted parts together and dropping the quotes
            Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(command);
            // For -i "my clip.mp4" -an the pieces are -i, my clip.mp4 and -an.
            while (matcher.find()) {
                arguments.add(matcher.group(1).replace("\"", ""));
            }

            try {
                session.execute(arguments.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String output) {
                        super.onSuccess(output);
                        CommandCallback.this.onDataAvailable(true);
                    }

                    @Override
                    public void onFailure(String output) {
                        super.onFailure(output);
                        CommandCallback.this.onDataAvailable(false);
                    }

                    @Override
                    public void onProgress(String output) {
                        super.onProgress(output);
                    }
                });
            } catch (Exception ex) {
                // A command that cannot start counts as failed
                onDataAvailable(false);
            }
        }

        public abstract void onFinished();

        @Override
        public void onDataAvailable(Boolean result) {
            // success is set before onFinished runs, so the override can read it.
            this.success = result;
            onFinished();
        }

        public void cancelIfRunning() {
            if (session.isCommandRunning())
                session.killRunningProcesses();
        }
    }
}
