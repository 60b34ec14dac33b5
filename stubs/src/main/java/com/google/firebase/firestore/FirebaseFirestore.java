// Stand-in for Firebase Cloud Firestore (not served by any registry): an in-memory document store answering through real play-services Tasks.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default Firestore instance: documents live in memory, keyed by their path
 * ("collection/doc/subcollection/doc"). Writes apply at once; every Task completes on the main
 * thread, and snapshot listeners are called there too.
 * <p>
 * At start the store loads the classpath resource {@code firestore-seed.json} if there is one: an
 * object mapping document paths to their fields. A field value {@code {"__ref": "videos/abc"}}
 * becomes a {@link DocumentReference}, {@code {"__date": millis}} a {@link java.util.Date}; whole
 * JSON numbers become Long, others Double, objects HashMap, arrays ArrayList.
 */
public final class FirebaseFirestore {

    private static final String SEED_RESOURCE = "firestore-seed.json";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseFirestore instance;

    /**
     * Everything here lives in memory, so writes are lost when the process ends and only the seed
     * remains; Firebase keeps documents on its servers and in a local cache.
     */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final Map<String, List<SnapshotListener>> listeners = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseFirestore() {
        loadSeed();
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** For tests only: drops every document and listener, then loads the seed again. */
    public static synchronized void resetForTests() {
        FirebaseFirestore store = getInstance();
        synchronized (store) {
            store.documents.clear();
            store.listeners.clear();
            store.loadSeed();
        }
    }

    /** A collection by its path, e.g. "users" or "users/abc/programs" (an odd number of segments). */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, false));
    }

    /** A document by its path, e.g. "users/abc" (an even number of segments). */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, true));
    }

    // ---- store operations, used by the references ----

    static String checkPath(String path, boolean document) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Invalid path: empty");
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) throw new IllegalArgumentException("Invalid path (empty segment): " + path);
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " path (" + segments.length + " segments): " + path);
        }
        return path;
    }

    String autoId() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized Task<DocumentSnapshot> getDocument(DocumentReference reference) {
        return completeOnMain(snapshotOf(reference));
    }

    synchronized Task<QuerySnapshot> getCollection(String collectionPath) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) break;
            if (path.indexOf('/', prefix.length()) >= 0) continue;
            found.add(new QueryDocumentSnapshot(new DocumentReference(this, path), entry.getValue()));
        }
        return completeOnMain(new QuerySnapshot(found));
    }

    synchronized Task<Void> setDocument(DocumentReference reference, Map<String, ?> data) {
        // Maps, lists and dates are copied and Integer, Short, Byte and Float are widened; any
        // other value, such as a custom object, is stored as the same object, where Firebase
        // converts or rejects such values before storing them.
        documents.put(reference.getPath(), copyMap(data));
        notifyListeners(reference);
        return completeOnMain(null);
    }

    synchronized Task<Void> deleteDocument(DocumentReference reference) {
        documents.remove(reference.getPath());
        notifyListeners(reference);
        return completeOnMain(null);
    }

    synchronized ListenerRegistration addListener(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
        SnapshotListener registration = new SnapshotListener(reference, listener);
        List<SnapshotListener> list = listeners.get(reference.getPath());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(reference.getPath(), list);
        }
        list.add(registration);
        registration.deliver(snapshotOf(reference));
        return registration;
    }

    private synchronized void removeListener(SnapshotListener registration) {
        List<SnapshotListener> list = listeners.get(registration.reference.getPath());
        if (list != null) list.remove(registration);
    }

    private void notifyListeners(DocumentReference reference) {
        List<SnapshotListener> list = listeners.get(reference.getPath());
        if (list == null) return;
        DocumentSnapshot snapshot = snapshotOf(reference);
        for (SnapshotListener registration : list) registration.deliver(snapshot);
    }

    private DocumentSnapshot snapshotOf(DocumentReference reference) {
        return new DocumentSnapshot(reference, documents.get(reference.getPath()));
    }

    private <T> Task<T> completeOnMain(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        postToMain(() -> source.setResult(result));
        return source.getTask();
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- values: stored and handed out as deep copies (maps as HashMap, lists as ArrayList) ----

    static HashMap<String, Object> copyMap(Map<?, ?> map) {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Map) return copyMap((Map<?, ?>) value);
        if (value instanceof Collection) {
            ArrayList<Object> copy = new ArrayList<>();
            for (Object item : (Collection<?>) value) copy.add(copyValue(item));
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        // Dates stay Date objects here, while Firebase hands stored timestamps back as Timestamp
        // objects.
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    // ---- seed ----

    private void loadSeed() {
        InputStream in = FirebaseFirestore.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        if (in == null) return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String path = checkPath(entry.getKey(), true);
                HashMap<String, Object> fields = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet()) {
                    fields.put(field.getKey(), fromJson(field.getValue()));
                }
                documents.put(path, fields);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + SEED_RESOURCE + ": " + e.getMessage(), e);
        }
    }

    private Object fromJson(JsonElement json) {
        if (json.isJsonNull()) return null;
        if (json.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) list.add(fromJson(item));
            return list;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 1 && object.has("__ref")) return document(object.get("__ref").getAsString());
            if (object.size() == 1 && object.has("__date")) return new Date(object.get("__date").getAsLong());
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) map.put(entry.getKey(), fromJson(entry.getValue()));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        String number = primitive.getAsString();
        if (number.contains(".") || number.contains("e") || number.contains("E")) return primitive.getAsDouble();
        return primitive.getAsLong();
    }

    /** One snapshot listener; delivers on the main thread while registered. */
    private final class SnapshotListener implements ListenerRegistration {
        final DocumentReference reference;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        SnapshotListener(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
            this.reference = reference;
            this.listener = listener;
        }

        void deliver(DocumentSnapshot snapshot) {
            postToMain(() -> {
                // The error argument is always null here; Firebase can pass an error, for example
                // when permission is denied, and then calls that listener no more.
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            removeListener(this);
        }
    }
}
