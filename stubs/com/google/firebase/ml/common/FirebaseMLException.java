// Stand-in for Firebase ML's FirebaseMLException (not served here).
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {
    public FirebaseMLException(String message) {
        super(message);
    }
}
