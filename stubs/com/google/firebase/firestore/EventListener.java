// Stand-in for Firebase Firestore's EventListener: receives snapshots (or an error) from a
// snapshot listener of the in-memory Firestore, on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
