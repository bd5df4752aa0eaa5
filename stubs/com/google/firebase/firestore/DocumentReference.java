// Stand-in for Firebase Firestore's DocumentReference in the in-memory Firestore: get, set,
// update (dotted paths are nested fields; FieldValue.delete() removes a field), delete, and
// subcollections. Members keep the names the app calls them by.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Invalid collection path: " + collectionPath);
        }
        return new CollectionReference(Store.checkCollectionPath(
                this.collectionPath + "/" + id + "/" + collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return Store.get().getDocument(collectionPath, id);
    }

    public Task<Void> delete() {
        return Store.get().delete(collectionPath, id);
    }

    /** Replaces the whole document */
    public Task<Void> set(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Object stored = Mapper.toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) stored;
        return Store.get().set(collectionPath, id, fields);
    }

    public Task<Void> update(String field, Object value) {
        List<Object> pairs = new ArrayList<>();
        pairs.add(field);
        pairs.add(value);
        return Store.get().update(collectionPath, id, pairs);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid data. Field names and values must come in pairs.");
        }
        List<Object> pairs = new ArrayList<>();
        pairs.add(field);
        pairs.add(value);
        pairs.addAll(Arrays.asList(moreFieldsAndValues));
        return Store.get().update(collectionPath, id, pairs);
    }

    public String getId() {
        return id;
    }
}
