// Stand-in for Firebase Firestore's FirebaseFirestoreSettings and its Builder. The in-memory
// Firestore keeps the persistence flag; it changes nothing there.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    final boolean persistenceEnabled;

    FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static class Builder {
        private boolean persistenceEnabled = true;

        public Builder() {
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
