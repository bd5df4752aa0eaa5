// Stand-in for the Firebase Realtime Database (not served here): one JSON tree in memory, seeded from the
// "database" object of the app's assets/seed.json (empty when that is absent). Listeners hear of the data on
// the main thread, persistent ones again after each change under their location until removed. After a
// follow or unfollow it has the Firestore stand-in's server do the server's share (counts, notification).
package com.google.firebase.database;

import com.google.firebase.MainThread;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the whole database as one tree inside this process, seeded from the app's assets, where
 * the real database syncs with a server and keeps its data across runs; every write and listener
 * is served straight from that tree.
 */
public class FirebaseDatabase {
    private static final String TAG = "FirebaseDatabase";
    private static final String SEED_ASSET = "seed.json";
    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private Object root;

    /** A persistent listener on a query. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean delivered;
        Object lastValue;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
        root = loadSeed();
    }

    /** The database. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Persistence flag: accepted; the data lives in memory for the life of the process. */
    public void setPersistenceEnabled(boolean persistenceEnabled) {
    }

    /** The root location. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    /** The location at this path. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, splitPath(path));
    }

    static List<String> splitPath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                Values.checkKey(segment);
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    Task<Void> write(List<String> path, Object value) {
        Object tree = Values.toTree(value);
        Object before;
        long trues = 0;
        synchronized (this) {
            before = valueAt(root, path);
            root = setAt(root, path, 0, tree);
            Object list = path.size() == 3 ? valueAt(root, path.subList(0, 2)) : null;
            for (Object entry : list instanceof Map ? ((Map<?, ?>) list).values() : Collections.emptyList()) {
                if (Boolean.TRUE.equals(entry)) trues++;
            }
        }
        // The server's share of a follow: the users' counts and the followed user's notification.
        if (path.size() == 3 && (path.get(0).equals("follows") || path.get(0).equals("followed"))) {
            boolean newFollower = path.get(0).equals("followed") && Boolean.TRUE.equals(tree) && !Boolean.TRUE.equals(before);
            Store.followsWritten(path.get(0), path.get(1), trues, newFollower ? path.get(2) : null);
        }
        for (Registration registration : registrations) {
            if (related(registration.query.path, path)) {
                MainThread.post(() -> deliver(registration, false));
            }
        }
        return MainThread.run(() -> null);
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : Values.newNode();
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }

    private synchronized DataSnapshot snapshot(Query query) {
        return query.snapshot(valueAt(root, query.path));
    }

    void addSingleListener(Query query, ValueEventListener listener) {
        MainThread.post(() -> listener.onDataChange(snapshot(query)));
    }

    void addListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        MainThread.post(() -> deliver(registration, true));
    }

    void removeListener(Query query, ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.query.sameAs(query)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** Runs on the main thread: hands the listener the current data if it is new to it. */
    private void deliver(Registration registration, boolean first) {
        if (!registration.active || (first && registration.delivered)) {
            return;
        }
        DataSnapshot snapshot = snapshot(registration.query);
        Object value = snapshot.getValue();
        if (registration.delivered && java.util.Objects.equals(value, registration.lastValue)) {
            return;
        }
        registration.delivered = true;
        registration.lastValue = value;
        // Only onDataChange is ever called here; the real database calls onCancelled when a read
        // is refused, for example by its security rules.
        registration.listener.onDataChange(snapshot);
    }

    private static Object loadSeed() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            Log.w(TAG, "No FirebaseApp yet; the database starts empty");
            return null;
        }
        try (InputStream in = context.getAssets().open(SEED_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONObject data = seed.optJSONObject("database");
            return data == null ? null : Values.toTree(fromJson(data));
        } catch (IOException e) {
            Log.i(TAG, "No " + SEED_ASSET + " asset; the database starts empty");
            return null;
        } catch (JSONException e) {
            Log.e(TAG, SEED_ASSET + " is not valid JSON; the database starts empty", e);
            return null;
        }
    }

    /** JSON objects become maps and arrays lists; JSON null becomes null. */
    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json;
    }
}
