// Stand-in for Firebase Cloud Firestore (not served by any registry): a reference to one document of the in-memory store; also a field value.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/** A document path in the store. Two references with the same path are equal. */
public final class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** The last path segment. */
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The full path, e.g. "users/abc/programs/p1". */
    public String getPath() {
        return path;
    }

    /** A sub-collection of this document. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, false));
    }

    /** The document as it is now; its data is null when it does not exist. */
    public Task<DocumentSnapshot> get() {
        // Reads memory only; Firebase's default get() asks the server when online and falls back
        // to its cache.
        return firestore.getDocument(this);
    }

    /** Replaces the whole document with {@code data}. */
    public Task<Void> set(Map<String, ?> data) {
        // The task completes on the next main-loop turn; Firebase also applies the write locally
        // at once, but its task waits for the server to confirm it.
        return firestore.setDocument(this, data);
    }

    public Task<Void> delete() {
        return firestore.deleteDocument(this);
    }

    /**
     * Calls {@code listener} on the main thread with the current document, then after each write
     * or delete of it, until {@code activity} stops (or the registration is removed).
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        ListenerRegistration registration = firestore.addListener(this, listener);
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStopped(Activity stopped) {
                if (stopped != activity) return;
                registration.remove();
                application.unregisterActivityLifecycleCallbacks(this);
            }
            @Override public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        return registration;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
