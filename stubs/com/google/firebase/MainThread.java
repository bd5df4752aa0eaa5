// Part of the stand-ins for the Firebase services that are not served here (Auth, Realtime Database,
// Storage, ML): runs their work and callbacks on the main thread, as the real services deliver them.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /** Runs the work on the main thread later; its value or exception completes the task. */
    public static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
