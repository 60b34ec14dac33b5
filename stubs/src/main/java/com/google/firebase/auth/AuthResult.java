// Stand-in for Firebase Authentication (not served by any registry): the result of a sign-in.
package com.google.firebase.auth;

public final class AuthResult {

    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(AdditionalUserInfo additionalUserInfo) {
        this.additionalUserInfo = additionalUserInfo;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
