// Stand-in for Firebase Cloud Firestore (not served by any registry): the snapshot listener callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    /** {@code error} is always null in the in-memory store. */
    void onEvent(T value, FirebaseFirestoreException error);
}
