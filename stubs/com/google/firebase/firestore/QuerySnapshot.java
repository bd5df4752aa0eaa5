// Stand-in for Firebase Firestore's QuerySnapshot: the documents a query of the in-memory
// Firestore matched, in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Firestore's QuerySnapshot, this one is not Iterable and has no metadata, document changes
 * or query.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public <T> List<T> toObjects(Class<T> valueType) {
        List<T> objects = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            objects.add(document.toObject(valueType));
        }
        return objects;
    }
}
