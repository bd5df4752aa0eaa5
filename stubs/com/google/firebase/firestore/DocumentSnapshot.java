// Stand-in for Firebase Firestore's DocumentSnapshot: one document of the in-memory Firestore
// as it was when read (or a missing one), mapped to model classes on request.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    final String collectionPath;
    private final String id;
    private final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(String collectionPath, String id, Map<String, Object> data) {
        this.collectionPath = collectionPath;
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return Mapper.toObject(data, valueType, collectionPath + "/" + id);
    }

    /** The field may be a dotted path */
    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    Map<String, Object> data() {
        return data;
    }

    boolean has(String fieldPath) {
        return data != null && Mapper.hasPath(data, fieldPath);
    }

    Object get(String fieldPath) {
        return data == null ? null : Mapper.getPath(data, fieldPath);
    }
}
