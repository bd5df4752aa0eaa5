// Stand-in for Firebase Storage's upload task (not served here): copies the data into
// the stored file in chunks on the main thread, telling progress listeners after each chunk, then completes.
package com.google.firebase.storage;

import com.google.firebase.MainThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes the data into a local ".part" file beside the target and renames it into place when done.
 * This runs on the main thread, with progress after each 256 KiB chunk. Firebase's UploadTask
 * instead sends the bytes to the Cloud Storage service in the background.
 */
public class UploadTask extends StorageTask {
    private static final int CHUNK_SIZE = 256 * 1024;

    private final List<OnProgressListener<StorageTask.TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    /** Starts the upload: the bytes come from data (totalBytes long, -1 if unknown) into target. */
    UploadTask(Callable<File> target, Callable<InputStream> data, long totalBytes) {
        MainThread.post(() -> upload(target, data, totalBytes));
    }

    /** Adds a progress listener. */
    public UploadTask addOnProgressListener(OnProgressListener<StorageTask.TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void upload(Callable<File> target, Callable<InputStream> data, long totalBytes) {
        File file;
        File partial = null;
        try {
            file = target.call();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            partial = new File(file.getPath() + ".part");
            long done = 0;
            try (InputStream in = data.call(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                int read;
                while ((read = readChunk(in, buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    progress(new StorageTask.TaskSnapshot(done, totalBytes));
                }
            }
            if (done == 0) {
                progress(new StorageTask.TaskSnapshot(0, totalBytes));
            }
            if (file.exists() && !file.delete() || !partial.renameTo(file)) {
                throw new IOException("Cannot store " + file);
            }
            source.setResult(new StorageTask.TaskSnapshot(done, done));
        } catch (Exception e) {
            if (partial != null) {
                partial.delete();
            }
            source.setException(new FirebaseException("Upload failed: " + e.getMessage(), e));
        }
    }

    private static int readChunk(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int read;
        while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) != -1) {
            filled += read;
        }
        return filled;
    }

    private void progress(StorageTask.TaskSnapshot snapshot) {
        for (OnProgressListener<StorageTask.TaskSnapshot> listener : progressListeners) {
            listener.onProgress(snapshot);
        }
    }
}
