// Stand-in for Firebase Firestore's ListenerRegistration: removing it stops the snapshot
// listener; no event is delivered after remove().
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
