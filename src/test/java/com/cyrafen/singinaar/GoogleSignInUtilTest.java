/*
 * Checks on Robolectric that GoogleSignInUtil starts the sign-in intent with the client id and an
 * email request. A cancel must answer a null account and a success must answer the id token. Once
 * signed in, a further signIn must answer at once without starting any activity.
 */
package com.cyrafen.singinaar;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInUtilTest {

    @Test
    public void signInAnswersTheAccountNullWhenCancelledAndAtOnceWhenSignedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        List<String> answers = new ArrayList<>();
        SignInCallback callback = new SignInCallback() {
            @Override
            public void OnGoogleSignIn(GoogleSignInAccount account) {
                // Records the id token, or "null" when no account is given, so the list shows the
                // order of answers.
                answers.add(account == null ? "null" : account.getIdToken());
            }

            @Override
            public void OnFacebookSignIn(AccessToken accessToken) {
                answers.add("facebook");
            }
        };

        GoogleSignInUtil.signIn(activity, "client-id", callback);
        Intent cancelled = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", cancelled.getAction());
        assertEquals("client-id", cancelled.getStringExtra("idTokenClientId"));
        assertTrue(cancelled.getBooleanExtra("requestEmail", false));
        // RESULT_CANCELED with no data must yield a null account.
        shadow.receiveResult(cancelled, Activity.RESULT_CANCELED, null);

        GoogleSignInUtil.signIn(activity, "client-id", callback);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        // The idToken extra becomes the answered account's id token.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("idToken", "tok"));

        GoogleSignInUtil.signIn(activity, "client-id", callback);
        // No activity is started: the account from the last sign-in is answered directly, which
        // gives the second "tok".
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("[null, tok, tok]", answers.toString());
    }
}
