/*
 * Gives access to the default Firestore instance and, through configure, turns on local
 * persistence for it. Firestore accepts new settings only before the instance is first used, so
 * configure has to run before any read or write.
 */
package com.braritia.twiddle.database;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

public class FirestoreSetup {

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Applies the built settings to the same FirebaseFirestore.getInstance() instance that getFirestore returns.
     */
    public static void configure() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings.Builder settings = new FirebaseFirestoreSettings.Builder();
        settings.setPersistenceEnabled(true);
        firestore.setFirestoreSettings(settings.build());
    }
}
