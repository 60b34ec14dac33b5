// Stand-in for Firebase Authentication (not served by any registry): credentials from a Twitter sign-in.
package com.google.firebase.auth;

public final class TwitterAuthProvider {

    private TwitterAuthProvider() {
    }

    /** The token is the OAuth token; the secret is not used. */
    public static AuthCredential getCredential(String token, String secret) {
        // Firebase's credential carries the secret as well.
        return new AuthCredential("twitter.com", token);
    }
}
