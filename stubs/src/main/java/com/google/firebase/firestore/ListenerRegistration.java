// Stand-in for Firebase Cloud Firestore (not served by any registry): the handle of a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
