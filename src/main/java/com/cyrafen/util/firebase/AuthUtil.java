/*
 * Signs a user into Firebase Auth with Google or Facebook credentials. initAuth must run first,
 * because isSignIn, getCurrentUser, signOut and the completion handler all dereference the shared
 * mAuth field. googleSignIn and facebookSignIn post work to the UI thread and start the provider
 * helper with a callback built by getSignInCallback. That callback turns the returned account or
 * token into an AuthCredential and signs it into Firebase, then hands the resulting user to the
 * caller's AuthCallback.
 */
package com.cyrafen.util.firebase;

import android.app.Activity;
import android.util.Log;

import com.cyrafen.singinaar.FacebookSignInUtil;
import com.cyrafen.singinaar.GoogleSignInUtil;
import com.cyrafen.singinaar.SignInCallback;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class AuthUtil {

    private static boolean initFinished = false;
    private static FirebaseAuth mAuth;

    /**
     * onSuccess is also called with null when the provider returns nothing or the Firebase sign-in
     * fails, so implementations must check for null.
     */
    public interface AuthCallback {
        void onSuccess(FirebaseUser user);
    }

    public static void initAuth() {
        if (!initFinished) {
            initFinished = true;
            // Obtain the FirebaseAuth instance.
            mAuth = FirebaseAuth.getInstance();
        } else {
            Log.i("AuthUtil","analytics init already!");
        }
    }

    public static boolean isSignIn() {
        return mAuth.getCurrentUser() != null;
    }

    public static FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }

    public static void googleSignIn(Activity activity, String clientID, AuthCallback callback) {
        // runOnUiThread runs the Runnable at once if the caller is already on the UI thread, and
        // otherwise queues it there, so the provider helper always starts on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GoogleSignInUtil.signIn(activity, clientID, getSignInCallback(activity, callback));
            }
        });
    }

    public static void facebookSignIn(Activity activity, AuthCallback callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FacebookSignInUtil.signIn(activity, getSignInCallback(activity, callback));
            }
        });
    }

    /**
     * Ends the Facebook session first, then clears the Firebase user, after which isSignIn returns
     * false.
     */
    public static void signOut() {
        FacebookSignInUtil.signOut();
        mAuth.signOut();
    }

    private static SignInCallback getSignInCallback(Activity activity, AuthCallback callback) {
        return new SignInCallback() {
            @Override
            public void OnGoogleSignIn(GoogleSignInAccount account) {
                if (account == null) {
                    callback.onSuccess(null);
                    return;
                }
                // The second argument of getCredential is the Google access token; only the ID
                // token is supplied here.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                firebaseAuth(activity, credential);
            }

            @Override
            public void OnFacebookSignIn(AccessToken accessToken) {
                if (accessToken == null) {
                    callback.onSuccess(null);
                    return;
                }
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                firebaseAuth(activity, credential);
            }

            private void firebaseAuth(Activity activity, AuthCredential credential) {
                // Because the listener is registered with the activity, it is removed when that
                // activity stops, so a callback may never arrive if the activity stops first.
                mAuth.signInWithCredential(credential).addOnCompleteListener(activity,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task != null && task.isSuccessful()) {
                                    Log.d("AuthUtil", "signInWithCredential:success");
                                    // Reads the user from mAuth rather than from the task result,
                                    // which gives the account that has just signed in.
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    callback.onSuccess(user);
                                } else {
                                    // If sign in fails, log it and report no user.
                                    Log.w("AuthUtil", "signInWithCredential:failure", task.getException());
                                    callback.onSuccess(null);
                                }
                            }
                        });
            }
        };
    }
}
