// Stand-in for Firebase Cloud Firestore (not served by any registry): the error type of snapshot listeners (the in-memory store never raises it).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
