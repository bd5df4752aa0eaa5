// Stand-in for Firebase Firestore's CollectionReference (a Query over all documents of one
// collection of the in-memory Firestore), with document(id), document() and add().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentId) {
        if (documentId == null || documentId.isEmpty() || documentId.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentId);
        }
        return new DocumentReference(path, documentId);
    }

    /** A new document with an automatic id. */
    public DocumentReference document() {
        return new DocumentReference(path, Store.newId());
    }

    public Task<DocumentReference> add(Object data) {
        final DocumentReference reference = document();
        return reference.set(data).continueWith(new Continuation<Void, DocumentReference>() {
            @Override
            public DocumentReference then(Task<Void> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return reference;
            }
        });
    }
}
