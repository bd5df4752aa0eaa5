// Stand-in for Firebase Storage's progress listener (not served here; called as storage.h_2).
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    /** Called on the main thread as the transfer goes on. */
    void onProgress(T snapshot);
}
