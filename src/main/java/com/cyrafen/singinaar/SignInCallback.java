/*
 * Receives sign-in outcomes; null means that provider produced no account or token.
 */
package com.cyrafen.singinaar;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface SignInCallback {
    void OnGoogleSignIn(GoogleSignInAccount account);

    void OnFacebookSignIn(AccessToken accessToken);
}
