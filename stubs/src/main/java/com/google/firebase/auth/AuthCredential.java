// Stand-in for Firebase Authentication (not served by any registry): a sign-in credential (a provider and a token).
package com.google.firebase.auth;

public class AuthCredential {

    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
