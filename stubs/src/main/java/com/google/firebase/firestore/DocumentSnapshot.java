// Stand-in for Firebase Cloud Firestore (not served by any registry): one document as read from the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** A fresh copy of the fields (nested maps are HashMaps), or null if the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot(" + reference.getPath() + ", " + data + ")";
    }
}
