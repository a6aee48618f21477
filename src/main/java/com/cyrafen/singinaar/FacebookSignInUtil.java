/*
 * Runs Facebook login and reports the outcome through SignInCallback. signIn creates a
 * CallbackManager and registers it with the shared LoginManager together with the listener from
 * getSignInCallback. It then has a retained headless fragment start the login. The fragment passes
 * its activity result to a callback that feeds this call's CallbackManager, which in turn drives
 * the success, cancel or error listener.
 */
package com.cyrafen.singinaar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrafen.asyncactivityresult.AsyncActivityAdapter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookSignInUtil {

    public static void signIn(Activity activity, SignInCallback signInCallback) {
        // A fresh manager per call; the callback passed to the fragment below captures this
        // instance.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, getSignInCallback(signInCallback));

        // One fragment per activity: a later sign-in reuses it and replaces its callback.
        FragmentManager fragmentManager = activity.getFragmentManager();
        FacebookSignInFragment fragment = (FacebookSignInFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookSignInFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Running the transaction now attaches the fragment before logInWithReadPermissions
            // uses it to launch the login screen.
            fragmentManager.executePendingTransactions();
        }
        fragment.SignIn(new AsyncActivityAdapter.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                callbackManager.onActivityResult(requestCode, resultCode, intent);
            }
        });
    }

    public static void signOut() {
        LoginManager.getInstance().logOut();
    }

    private static final String TAG = "FacebookSignInUtil";

    public static class FacebookSignInFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained so the stored callback survives activity recreation while the login screen
            // is open.
            setRetainInstance(true);
        }

        public void SignIn(AsyncActivityAdapter.Callback mCallback) {
            this.mCallback = mCallback;
            // Starting the login from the fragment routes the result to this fragment's
            // onActivityResult rather than the activity's.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }

        private AsyncActivityAdapter.Callback mCallback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Every result is forwarded with no request-code check; results arriving before any
            // SignIn call are dropped.
            if (mCallback != null)
                mCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Success passes the access token; cancel and error both log and pass null, so the caller
     * cannot tell them apart.
     */
    private static FacebookCallback getSignInCallback(final SignInCallback signInCallback) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInCallback.OnFacebookSignIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "sign in cancel");
                signInCallback.OnFacebookSignIn(null);
            }

            @Override
            public void onError(FacebookException e) {
                Log.w(TAG, "sign in error:" + e.toString());
                signInCallback.OnFacebookSignIn(null);
            }
        };
    }
}
