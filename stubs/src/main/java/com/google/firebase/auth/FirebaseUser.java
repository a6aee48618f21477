// Stand-in for Firebase Auth, not the SDK: a signed-in user, its provider and a uid derived from the token.
package com.google.firebase.auth;

public class FirebaseUser {
    final String providerId;
    final String uid;

    FirebaseUser(String providerId, String uid) {
        this.providerId = providerId;
        this.uid = uid;
    }
}
