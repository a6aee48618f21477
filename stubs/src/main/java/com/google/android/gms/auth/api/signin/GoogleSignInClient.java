// Stand-in for Google Sign-In, not the SDK: makes the sign-in Intent, which carries the options asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
