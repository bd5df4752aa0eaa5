// Stand-in for the Realtime Database's DatabaseReference (not served here): a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** The location at this relative path below this one. */
    public DatabaseReference child(String childPath) {
        List<String> childSegments = FirebaseDatabase.splitPath(childPath);
        if (childSegments.isEmpty()) {
            throw new IllegalArgumentException("The child path is empty");
        }
        List<String> full = new ArrayList<>(path);
        full.addAll(childSegments);
        return new DatabaseReference(database, full);
    }

    /** Sets the value here (object, map, list or plain value; null removes); listeners hear of it at once. */
    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }
}
