// Stand-in for Firebase Auth, not the SDK: signs in locally with a credential and keeps the current user.
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        Log.i(TAG, "signOut");
        currentUser = null;
    }

    /** The task is already finished; on success the user is the current user from this call on. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token)) {
            Log.w(TAG, "signInWithCredential: empty " + credential.provider + " token");
            return new Task<AuthResult>(null, new IllegalArgumentException("the " + credential.provider + " credential has an empty token"));
        }
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(credential.provider, uid);
        Log.i(TAG, "signInWithCredential: " + credential.provider + " user " + uid);
        return new Task<AuthResult>(new AuthResult(), null);
    }
}
