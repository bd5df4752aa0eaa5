package com.braritia.twiddle.database;

import com.google.firebase.firestore.n;
import com.google.firebase.firestore.p;

public class FirestoreSetup {

    public static n getFirestore() {
        return n.f();
    }

    /**
     * Applies the built settings to the same n.f() instance that getFirestore returns.
     */
    public static void configure() {
        n firestore = n.f();
        p.b_2 settings = new p.b_2();
        settings.a(true);
        firestore.a(settings.a());
    }
}
