/*
 * Signs in with Google. If an account is already signed in, it is returned at once. Otherwise the
 * code asks for an ID token for cloudCGID plus the email, launches the sign-in intent through
 * AsyncActivityAdapter under SIGN_IN_CODE, and the callback turns the result intent into an
 * account, or null on failure.
 */
package com.cyrafen.singinaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrafen.asyncactivityresult.AsyncActivityAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInUtil {

    public static void signIn(Activity activity, String cloudCGID, SignInCallback signInCallback) {
        // When a cached account exists, the callback runs synchronously inside signIn and no UI is
        // shown.
        GoogleSignInAccount account = GoogleSignInUtil.getLastSignedInAccount(activity);
        if (account != null) {
            signInCallback.OnGoogleSignIn(account);
            return;
        }

        // cloudCGID is the client id the requested ID token is issued for.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(cloudCGID)
                .requestEmail()
                .build();


        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Each call creates an adapter, but it reuses the activity's existing headless fragment.
        AsyncActivityAdapter signInAdapter = new AsyncActivityAdapter(activity);
        signInAdapter.startForResult(signInIntent, SIGN_IN_CODE, GoogleSignInUtil.getSignInCallback(signInCallback));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * The fragment keeps one callback per code, so starting a second sign-in before the first
     * returns replaces the first caller's callback.
     */
    private static final int SIGN_IN_CODE = 1;

    public static AsyncActivityAdapter.Callback getSignInCallback(final SignInCallback signInCallback) {
        return new AsyncActivityAdapter.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // Results with any other request code are ignored, and signInCallback is not
                // called for them.
                if (requestCode == SIGN_IN_CODE) {
                    // The Task returned from this call is always completed, no need to attach
                    // a listener.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    try {
                        // getResult throws ApiException when sign-in failed, and the catch turns
                        // that into a null account.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        signInCallback.OnGoogleSignIn(account);
                    } catch (ApiException e) {
                        // The ApiException status code indicates the detailed failure reason.
                        Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                        signInCallback.OnGoogleSignIn(null);
                    }
                }
            }
        };
    }

    private static final String TAG = "GoogleSignInUtil";
}
