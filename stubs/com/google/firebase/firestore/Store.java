// Part of the in-memory Firestore stand-in: the "server". It keeps every collection's
// documents, runs reads and writes, does the server's share after the app's writes
// (userPublicInfo, the users' and posts' counts, notifications, hashtags), feeds snapshot
// listeners, and completes every Task and delivers every event on the main thread. On first use
// it loads the "firestore" part of assets/seed.json.
package com.google.firebase.firestore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {
    private static final String TAG = "Firestore";
    private static final String SEED_ASSET = "seed.json";
    private static final String ASSET_URL = "file:///android_asset/";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Store INSTANCE = new Store();
    /** The twiddles/{id} counter the server kept for each collection of records under a post. */
    private static final Map<String, String> POST_COUNTERS = new HashMap<>();

    static {
        POST_COUNTERS.put("likes/data", "likesCount");
        POST_COUNTERS.put("comments/commentData", "commentsCount");
        POST_COUNTERS.put("views/data", "viewsCount");
    }

    /** A live snapshot listener. */
    private static final class Watch implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        List<DocumentSnapshot> last;
        volatile boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            removed = true;
            INSTANCE.unlisten(this);
        }
    }

    private final Object lock = new Object();
    /** collection path -> document id -> fields. Stored maps are never changed in place. */
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private Context seededFor;
    private Handler mainHandler;

    private Store() {
    }

    static Store get() {
        return INSTANCE;
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** A collection path has an odd number of non-empty segments. */
    static String checkCollectionPath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided collection path must not be null.");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
            }
        }
        if (segments.length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + path + " has " + segments.length);
        }
        return path;
    }

    // ------------------------------------------------------------------ operations

    Task<DocumentSnapshot> getDocument(String collectionPath, String id) {
        DocumentSnapshot snapshot;
        synchronized (lock) {
            ensureSeeded();
            snapshot = new DocumentSnapshot(collectionPath, id, documents(collectionPath).get(id));
        }
        return succeed(snapshot);
    }

    Task<QuerySnapshot> getQuery(Query query) {
        QuerySnapshot snapshot;
        synchronized (lock) {
            ensureSeeded();
            snapshot = new QuerySnapshot(query.run(all(query.path)));
        }
        return succeed(snapshot);
    }

    /**
     * No security rules are checked for set, update or delete here. Firestore's server checks its
     * rules and fails the write's Task with PERMISSION_DENIED when they refuse the write.
     */
    Task<Void> set(String collectionPath, String id, Map<String, Object> fields) {
        if (containsFieldValue(fields)) {
            throw new IllegalArgumentException("Invalid data. FieldValue.delete() can only be used with update()");
        }
        synchronized (lock) {
            ensureSeeded();
            Map<String, Object> old = documents(collectionPath).get(id);
            write(collectionPath, id, fields);
            afterAppWrite(collectionPath, id, old, fields);
        }
        // This Task completes as soon as the main thread runs the posted result. Firestore's write
        // Task waits for the server to acknowledge the write and stays pending while the device is
        // offline.
        return succeed(null);
    }

    Task<Void> update(String collectionPath, String id, List<Object> fieldsAndValues) {
        synchronized (lock) {
            ensureSeeded();
            Map<String, Object> old = documents(collectionPath).get(id);
            if (old == null) {
                return fail(new FirebaseFirestoreException("NOT_FOUND: No document to update: "
                        + collectionPath + "/" + id));
            }
            Map<String, Object> changed = Mapper.copy(old);
            for (int i = 0; i < fieldsAndValues.size(); i += 2) {
                Object field = fieldsAndValues.get(i);
                if (!(field instanceof String) || ((String) field).isEmpty()) {
                    throw new IllegalArgumentException("Invalid field path: " + field);
                }
                applyUpdate(changed, (String) field, Mapper.toStored(fieldsAndValues.get(i + 1)));
            }
            write(collectionPath, id, changed);
            afterAppWrite(collectionPath, id, old, changed);
        }
        return succeed(null);
    }

    Task<Void> delete(String collectionPath, String id) {
        synchronized (lock) {
            ensureSeeded();
            Map<String, Object> old = documents(collectionPath).get(id);
            write(collectionPath, id, null);
            afterAppWrite(collectionPath, id, old, null);
        }
        return succeed(null);
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(query, listener);
        synchronized (lock) {
            ensureSeeded();
            watches.add(watch);
            deliver(watch, query.run(all(query.path)));
        }
        return watch;
    }

    /**
     * The server's share of a Realtime Database write under follows/{uid} or followed/{uid}: the
     * user's followsCount or followedCount (how many of those entries are true), and a notification
     * for the followed user when newFollower has just started following them.
     */
    public static void followsWritten(String list, String uid, long count, String newFollower) {
        synchronized (INSTANCE.lock) {
            INSTANCE.ensureSeeded();
            INSTANCE.setField("users", uid, list + "Count", count);
            if (newFollower != null) {
                INSTANCE.notifyUser(uid, newFollower, "follow", "user", newFollower, "started following you");
            }
        }
    }

    private void unlisten(Watch watch) {
        synchronized (lock) {
            watches.remove(watch);
        }
    }

    // ------------------------------------------------------------------ inside the lock

    private LinkedHashMap<String, Map<String, Object>> documents(String collectionPath) {
        LinkedHashMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    private List<DocumentSnapshot> all(String collectionPath) {
        List<DocumentSnapshot> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents(collectionPath).entrySet()) {
            all.add(new DocumentSnapshot(collectionPath, entry.getKey(), entry.getValue()));
        }
        return all;
    }

    /** Replaces (or, for null, removes) one document, then does what the server did after it. */
    private void write(String collectionPath, String id, Map<String, Object> fields) {
        if (fields == null) {
            documents(collectionPath).remove(id);
        } else {
            documents(collectionPath).put(id, fields);
        }
        notifyWatches(collectionPath);
        if (collectionPath.equals("users")) {
            write("userPublicInfo", id, fields == null ? null : publicInfo(fields));
        }
    }

    /**
     * What the server did after the app wrote a document: a post's owner's twiddlesCount and its
     * hashtags; a post's likes, comments and views counts; a notification for a new like or comment.
     */
    private void afterAppWrite(String collectionPath, String id, Map<String, Object> old, Map<String, Object> now) {
        if (collectionPath.equals("twiddles")) {
            for (Map<String, Object> post : Arrays.asList(old, now)) {
                if (post == null) continue;
                Object owner = post.get("postedById");
                long count = 0;
                for (Map<String, Object> other : documents("twiddles").values()) {
                    if (owner != null && owner.equals(other.get("postedById"))) count++;
                }
                setField("users", owner, "twiddlesCount", count);
                if (post.get("hashtags") instanceof List) {
                    for (Object tag : (List<?>) post.get("hashtags")) hashtag(String.valueOf(tag));
                }
            }
            return;
        }
        String[] segments = collectionPath.split("/");
        String counter = segments.length == 3 ? POST_COUNTERS.get(segments[0] + "/" + segments[2]) : null;
        if (counter == null) {
            return;
        }
        String postId = segments[1];
        setField("twiddles", postId, counter, (long) documents(collectionPath).size());
        Map<String, Object> post = documents("twiddles").get(postId);
        if (old == null && now != null && post != null && !segments[0].equals("views")) {
            boolean like = segments[0].equals("likes");
            notifyUser(post.get("postedById"), like ? id : now.get("postedById"), like ? "like" : "comment",
                    "twiddle", postId, like ? "liked your twiddle" : "commented on your twiddle");
        }
    }

    /** hashtags/{tag}: its text, and the ids and number of the posts that carry it (gone when none does). */
    private void hashtag(String tag) {
        Map<String, Object> postIds = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> post : documents("twiddles").entrySet()) {
            Object tags = post.getValue().get("hashtags");
            if (tags instanceof List && ((List<?>) tags).contains(tag)) postIds.put(post.getKey(), true);
        }
        Map<String, Object> hashtag = new LinkedHashMap<>();
        hashtag.put("text", tag);
        hashtag.put("hashtagsCount", (long) postIds.size());
        hashtag.put("twiddles", postIds);
        write("hashtags", tag, postIds.isEmpty() ? null : hashtag);
    }

    /** Sets one field of a document that exists, as the server's own update did. */
    private void setField(String collectionPath, Object id, String field, Object value) {
        Map<String, Object> old = documents(collectionPath).get(id);
        if (old != null && !value.equals(old.get(field))) {
            Map<String, Object> changed = Mapper.copy(old);
            changed.put(field, value);
            write(collectionPath, (String) id, changed);
        }
    }

    /** One unseen notification for uid, in the shape the app's list reads, of what another user did. */
    private void notifyUser(Object uid, Object byUid, String type, String target, String targetUid, String action) {
        Map<String, Object> by = documents("users").get(byUid);
        if (uid == null || uid.equals(byUid) || by == null) {
            return;
        }
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("type", type);
        notification.put("createdAt", System.currentTimeMillis());
        notification.put("target", target);
        notification.put("targetUid", targetUid);
        notification.put("targetUser", byUid);
        notification.put("text", by.get("username") + " " + action);
        notification.put("isSeen", false);
        write("notifications/" + uid + "/notificationData", newId(), notification);
    }

    /** userPublicInfo/{uid}: the user's username and email, lowercased. */
    private static Map<String, Object> publicInfo(Map<String, Object> user) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : new String[]{"username", "email"}) {
            Object value = user.get(key);
            if (value instanceof String) {
                info.put(key, ((String) value).toLowerCase(Locale.ROOT));
            }
        }
        return info;
    }

    private static void applyUpdate(Map<String, Object> document, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.", -1);
        Map<String, Object> parent = document;
        for (int i = 0; i < segments.length - 1; i++) {
            Object child = parent.get(segments[i]);
            if (!(child instanceof Map)) {
                if (value instanceof FieldValue) {
                    return; // nothing there to delete
                }
                child = new LinkedHashMap<String, Object>();
                parent.put(segments[i], child);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> next = (Map<String, Object>) child;
            parent = next;
        }
        String last = segments[segments.length - 1];
        if (value instanceof FieldValue) {
            parent.remove(last);
        } else {
            parent.put(last, value);
        }
    }

    private static boolean containsFieldValue(Object value) {
        if (value instanceof FieldValue) {
            return true;
        }
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                if (containsFieldValue(child)) return true;
            }
        }
        if (value instanceof List) {
            for (Object child : (List<?>) value) {
                if (containsFieldValue(child)) return true;
            }
        }
        return false;
    }

    private void notifyWatches(String collectionPath) {
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.query.path.equals(collectionPath)) {
                List<DocumentSnapshot> result = watch.query.run(all(collectionPath));
                if (!sameResult(watch.last, result)) {
                    deliver(watch, result);
                }
            }
        }
    }

    private void deliver(final Watch watch, List<DocumentSnapshot> result) {
        watch.last = result;
        final QuerySnapshot snapshot = new QuerySnapshot(result);
        post(new Runnable() {
            @Override
            public void run() {
                if (!watch.removed) {
                    // The error argument is always null in this stub. Firestore can call a
                    // listener with a FirebaseFirestoreException, such as PERMISSION_DENIED, and
                    // sends that listener no more events afterwards.
                    watch.listener.onEvent(snapshot, null);
                }
            }
        });
    }

    private static boolean sameResult(List<DocumentSnapshot> before, List<DocumentSnapshot> after) {
        if (before == null || before.size() != after.size()) {
            return false;
        }
        for (int i = 0; i < before.size(); i++) {
            DocumentSnapshot x = before.get(i);
            DocumentSnapshot y = after.get(i);
            if (!x.getId().equals(y.getId()) || !x.data().equals(y.data())) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ main thread

    private void post(Runnable runnable) {
        Handler handler;
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        handler.post(runnable);
    }

    private <T> Task<T> succeed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private <T> Task<T> fail(final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setException(error);
            }
        });
        return source.getTask();
    }

    // ------------------------------------------------------------------ seed data

    /**
     * Loads the seed once the app's Context can be had. A new Application (a new run of the app,
     * as each test makes) starts from the seed again.
     */
    private void ensureSeeded() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notYet) {
            return;
        }
        if (context == null || context == seededFor) {
            return;
        }
        if (seededFor != null) {
            // Firestore keeps its data on the server across runs of the app. Here a new context
            // drops every document, and every listener registered before gets no further event,
            // not even an error.
            collections.clear();
            for (Watch watch : watches) {
                watch.removed = true;
            }
            watches.clear();
        }
        seededFor = context;
        try {
            loadSeed(context);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Seed data not loaded: " + e);
        }
    }

    private void loadSeed(Context context) throws IOException, JSONException {
        String text;
        try (InputStream in = context.getAssets().open(SEED_ASSET)) {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        JSONObject firestore = new JSONObject(text).optJSONObject("firestore");
        if (firestore == null) {
            return;
        }
        Iterator<String> paths = firestore.keys();
        while (paths.hasNext()) {
            String collectionPath = checkCollectionPath(paths.next());
            JSONObject documents = firestore.getJSONObject(collectionPath);
            Iterator<String> ids = documents.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                if (!documents(collectionPath).containsKey(id)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> fields = (Map<String, Object>) fromJson(documents.getJSONObject(id), context);
                    write(collectionPath, id, fields);
                }
            }
        }
    }

    private static Object fromJson(Object json, Context context) throws JSONException, IOException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key), context));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i), context));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long || json instanceof Short) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        if (json instanceof String && ((String) json).startsWith(ASSET_URL)) {
            return assetFile(context, ((String) json).substring(ASSET_URL.length()));
        }
        return json;
    }

    /**
     * A media file the seed names as file:///android_asset/<path> is copied once to
     * <filesDir>/<path>; the app is given that file's absolute path, which its players, image
     * loader and sound downloader all open.
     */
    private static String assetFile(Context context, String assetPath) throws IOException {
        File file = new File(context.getFilesDir(), assetPath);
        if (!file.isFile()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(file)) {
                out.write(readAll(in));
            }
        }
        return file.getAbsolutePath();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
