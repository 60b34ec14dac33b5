// Stand-in for Firebase Authentication (not served by any registry): credentials from a Google sign-in.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The token is the id token, else the access token (null if neither is given). */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Firebase keeps both tokens in the credential; only one survives here.
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
