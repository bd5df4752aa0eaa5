// Stand-in for the Realtime Database's DatabaseError (not served here).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String getMessage() {
        return message;
    }
}
