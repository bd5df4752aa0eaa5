// Stand-in for FirebaseFirestore: the entry point of a small working Firestore
// kept in memory (see Store), seeded from assets/seed.json.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Store.checkCollectionPath(collectionPath));
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        this.settings = settings;
    }
}
