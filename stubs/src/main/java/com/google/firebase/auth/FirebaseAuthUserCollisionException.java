// Stand-in for Firebase Authentication (not served by any registry): the "account already exists" error (the stand-in never raises it).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {
}
