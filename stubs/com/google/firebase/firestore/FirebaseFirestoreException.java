// Stand-in for Firebase Firestore's FirebaseFirestoreException: the error a failed operation of
// the in-memory Firestore reports (e.g. update of a missing document).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
