// Stand-in for Firebase Storage's progress listener (not served here).
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    /** Called on the main thread as the transfer goes on. */
    void onProgress(T snapshot);
}
