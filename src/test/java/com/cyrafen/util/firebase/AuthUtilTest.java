/*
 * Checks the Firebase AuthUtil on Robolectric. A Facebook sign-in that errors must hand over null
 * and leave no user. Google and Facebook sign-ins must each hand over the FirebaseUser of their
 * credential, which becomes the current user. signOut must clear that user and log the Facebook
 * token as forgotten.
 */
package com.cyrafen.util.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilTest {
    /**
     * Every user handed to a sign-in callback, in order, including nulls.
     */
    private final List<FirebaseUser> users = new ArrayList<>();
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // initAuth runs before signOut, and both run before any sign-in.
        AuthUtil.initAuth();
        AuthUtil.signOut();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void providerSignInsEndInTheFirebaseUserOfTheirCredentialAndSignOutEndsBoth() {
        AuthUtil.facebookSignIn(activity, users::add);
        // The error reply must yield exactly one null user and no sign-in.
        answer(new Intent().putExtra("error", "denied"));
        assertEquals(1, users.size());
        assertNull(users.get(0));
        assertFalse(AuthUtil.isSignIn());

        AuthUtil.googleSignIn(activity, "client-id", users::add);
        answer(new Intent().putExtra("idToken", "g-tok"));
        assertSignedInAs("google.com", "g-tok");

        AuthUtil.facebookSignIn(activity, users::add);
        answer(new Intent().putExtra("access_token", "fb-tok"));
        assertSignedInAs("facebook.com", "fb-tok");

        AuthUtil.signOut();
        assertFalse(AuthUtil.isSignIn());
        assertNull(AuthUtil.getCurrentUser());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoginManager");
        assertEquals("logOut: token forgotten", logs.get(logs.size() - 1).msg);
    }

    private void answer(Intent result) {
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // A null result is sent as a cancel, and any other result as RESULT_OK.
        shadow.receiveResult(request, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // Lets the callback that was posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSignedInAs(String provider, String token) {
        FirebaseUser user = users.get(users.size() - 1);
        assertNotNull(user);
        assertTrue(AuthUtil.isSignIn());
        // The user handed to the callback must be the very object getCurrentUser returns.
        assertSame(user, AuthUtil.getCurrentUser());
        // The expected uid is the name-based MD5 UUID of provider:token (for example
        // google.com:g-tok), which must match the uid in the newest log line.
        String uid = UUID.nameUUIDFromBytes((provider + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        assertEquals("signInWithCredential: " + provider + " user " + uid, logs.get(logs.size() - 1).msg);
    }
}
