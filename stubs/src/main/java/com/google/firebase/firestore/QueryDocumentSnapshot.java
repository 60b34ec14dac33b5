// Stand-in for Firebase Cloud Firestore (not served by any registry): a document of a collection read, which always exists.
package com.google.firebase.firestore;

import java.util.Map;

public final class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }

    /** Never null. */
    @Override
    public Map<String, Object> getData() {
        return super.getData();
    }
}
