// Stand-in for Firebase Authentication (not served by any registry; a sign-in service): signs in a local user from a credential's token, verifying nothing.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashSet;
import java.util.Set;

/**
 * A credential with a token signs in the user whose uid is that token ('/' replaced by '_');
 * the result says isNewUser the first time a uid is seen. A credential without a token fails
 * with a FirebaseException. Results arrive on the main thread.
 */
public final class FirebaseAuth {

    private static FirebaseAuth instance;

    /**
     * Held only in memory, so every uid is new again after a restart; Firebase keeps accounts on
     * its servers.
     */
    private final Set<String> knownUids = new HashSet<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String token = credential.token;
        if (token == null || token.isEmpty()) {
            FirebaseException error = new FirebaseException(
                    "The " + credential.providerId + " credential has no token");
            post(() -> source.setException(error));
        } else {
            // Firebase verifies the token with its servers first; here nothing is checked.
            String uid = token.replace('/', '_');
            AuthResult result;
            synchronized (this) {
                boolean isNewUser = knownUids.add(uid);
                currentUser = new FirebaseUser(uid);
                result = new AuthResult(new AdditionalUserInfo(isNewUser));
            }
            post(() -> source.setResult(result));
        }
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
