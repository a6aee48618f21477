// Stand-in for Firebase Auth, not the SDK: a successful sign-in; its user is then FirebaseAuth's current user.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
