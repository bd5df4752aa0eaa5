// Stand-in for Firebase Storage (not served here): stored objects are files under
// the app's files dir, storage/<path>; a download URL is that file's file:// Uri.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    /** The storage service. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root location. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Upload retry time: accepted; local writes are not retried. */
    public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
    }
}
