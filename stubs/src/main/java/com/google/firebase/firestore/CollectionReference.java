// Stand-in for Firebase Cloud Firestore (not served by any registry): a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public final class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A new document with a random 20-character id (nothing is written until it is set). */
    public DocumentReference document() {
        return new DocumentReference(firestore, path + "/" + firestore.autoId());
    }

    /** A document of this collection by id (or by a relative path with an odd number of segments). */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.checkPath(path + "/" + documentPath, true));
    }

    /** Every document directly in this collection, ordered by id. */
    public Task<QuerySnapshot> get() {
        return firestore.getCollection(path);
    }
}
