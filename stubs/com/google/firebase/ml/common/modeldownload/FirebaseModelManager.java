// Stand-in for Firebase ML's FirebaseModelManager (not served here): nothing is ever downloaded here, so a
// remote model is never on the device.
package com.google.firebase.ml.common.modeldownload;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.custom.FirebaseCustomRemoteModel;

public class FirebaseModelManager {
    private static FirebaseModelManager instance;

    private FirebaseModelManager() {
    }

    public static synchronized FirebaseModelManager getInstance() {
        if (instance == null) {
            instance = new FirebaseModelManager();
        }
        return instance;
    }

    /** Whether the model is downloaded: succeeds with false. */
    public Task<Boolean> isModelDownloaded(FirebaseCustomRemoteModel model) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(false));
        return source.getTask();
    }
}
