/*
 * Runs FacebookSignInUtil on Robolectric through a successful login, a cancelled one and an
 * errored one. The callback must receive the token, then null twice. signOut must leave "token
 * forgotten" as the newest LoginManager log line.
 */
package com.cyrafen.singinaar;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInUtilTest {
    /**
     * Answers in arrival order; any Google answer would show up as "google" and break the expected
     * list.
     */
    private final List<String> answers = new ArrayList<>();
    private final SignInCallback callback = new SignInCallback() {
        @Override
        public void OnGoogleSignIn(GoogleSignInAccount account) {
            answers.add("google");
        }

        @Override
        public void OnFacebookSignIn(AccessToken accessToken) {
            answers.add(accessToken == null ? "null" : accessToken.getToken());
        }
    };

    @Before
    public void setUp() {
        // signOut runs first so each test starts from its state, not from whatever an earlier test
        // left.
        FacebookSignInUtil.signOut();
    }

    @Test
    public void signInAnswersTheTokenNullOnCancelOrErrorAndSignOutForgetsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        FacebookSignInUtil.signIn(activity, callback);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        // The login must be started with exactly this request code.
        assertEquals(0xface, login.requestCode);
        // The access_token extra of an OK reply is what the callback receives as the token.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-tok"));

        FacebookSignInUtil.signIn(activity, callback);
        // A cancelled result with no Intent still fires the callback, with null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        FacebookSignInUtil.signIn(activity, callback);
        // An OK result that carries an error extra and no token also answers null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));

        FacebookSignInUtil.signOut();
        assertEquals("[fb-tok, null, null]", answers.toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoginManager");
        // The last LoginManager line has to be the one signOut wrote.
        assertEquals("logOut: token forgotten", logs.get(logs.size() - 1).msg);
    }
}
