// Stand-in for Firebase Firestore's FieldValue. Only the delete sentinel is used
// (delete()): given as a value to update(), it removes that field from the document.
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    /** The delete sentinel (FieldValue.delete()). */
    public static FieldValue delete() {
        return DELETE;
    }
}
