// Stand-in for Google Sign-In, not the SDK: reads the account from the sign-in activity's result and keeps the last one in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    private static final String PREFS = "google-signin";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The application of the last getClient, where a signed-in account is kept. */
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String idToken = prefs(context).getString("idToken", null);
        return idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    /** The result holds an account when it has an "idToken" extra; anything else is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            Log.w(TAG, "no account in the sign-in result: cancelled");
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        if (appContext != null)
            prefs(appContext).edit().putString("idToken", idToken).apply();
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(idToken), null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
