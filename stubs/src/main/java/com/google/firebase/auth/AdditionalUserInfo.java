// Stand-in for Firebase Authentication (not served by any registry): whether a sign-in created the user.
package com.google.firebase.auth;

public final class AdditionalUserInfo {

    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    /** True the first time this uid signs in. */
    public boolean isNewUser() {
        return newUser;
    }
}
