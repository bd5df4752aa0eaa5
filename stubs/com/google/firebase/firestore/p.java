// Stand-in for Firebase Firestore's FirebaseFirestoreSettings (called as `p`) and its Builder
// (`p.b_2`). The in-memory Firestore keeps the persistence flag; it changes nothing there.
package com.google.firebase.firestore;

public class p {
    final boolean persistenceEnabled;

    p(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static class b_2 {
        private boolean persistenceEnabled = true;

        public b_2() {
        }

        /** setPersistenceEnabled */
        public b_2 a(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        /** build */
        public p a() {
            return new p(persistenceEnabled);
        }
    }
}
