// Stand-in for Firebase Storage's StorageReference (not served here): a path whose
// object is the file filesDir/storage/<path> of the app.
package com.google.firebase.storage;

import com.google.firebase.MainThread;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

public class StorageReference {
    private static final String ROOT_DIR = "storage";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The location at this relative path below this one. */
    public StorageReference child(String childPath) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + childPath);
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return new StorageReference(builder.toString());
    }

    /** Uploads these bytes as the object here. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this::file, () -> new ByteArrayInputStream(bytes), bytes.length);
    }

    /** Uploads the content of this Uri (file:// or content://) as the object here. */
    public UploadTask putFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File source = new File(uri.getPath());
            return new UploadTask(this::file, () -> new FileInputStream(source), source.isFile() ? source.length() : -1);
        }
        return new UploadTask(this::file, () -> context().getContentResolver().openInputStream(uri), -1);
    }

    /** The download URL: the stored file's Uri; fails if nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return MainThread.run(() -> Uri.fromFile(existingFile()));
    }

    /** Deletes the object here; fails if nothing is stored here. */
    public Task<Void> delete() {
        return MainThread.run(() -> {
            File file = existingFile();
            if (!file.delete()) {
                throw new FirebaseException("Cannot delete the object at " + path);
            }
            return null;
        });
    }

    private File existingFile() throws FirebaseException {
        File file = file();
        if (!file.isFile()) {
            throw new FirebaseException("No object exists at " + path);
        }
        return file;
    }

    private File file() throws FirebaseException {
        if (path.isEmpty()) {
            throw new FirebaseException("The root location holds no object");
        }
        return new File(new File(context().getFilesDir(), ROOT_DIR), path);
    }

    private static Context context() {
        return FirebaseApp.getInstance().getApplicationContext();
    }
}
