// Stand-in for FirebaseFirestore (called as `n`): the entry point of a small working Firestore
// kept in memory (see Store), seeded from assets/seed.json.
package com.google.firebase.firestore;

public class n {
    private static final n INSTANCE = new n();

    private p settings = new p.b_2().a();

    private n() {
    }

    /** getInstance */
    public static n f() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Store.checkCollectionPath(collectionPath));
    }

    /** setFirestoreSettings */
    public void a(p settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        this.settings = settings;
    }
}
