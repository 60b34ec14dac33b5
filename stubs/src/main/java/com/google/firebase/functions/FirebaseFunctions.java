// Stand-in for Firebase Cloud Functions (not served by any registry): the type only, for a field that is never assigned.
package com.google.firebase.functions;

public final class FirebaseFunctions {

    private FirebaseFunctions() {
    }
}
