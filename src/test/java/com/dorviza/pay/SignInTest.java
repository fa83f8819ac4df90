/*
 * Checks both sign-in flows through the activity-result path that MainActivity forwards. For
 * Google, a canceled sign-in screen shows a toast, and an OK result with an account id gives that
 * id to the callback. A later Google login answers from the remembered account without starting a
 * screen. Facebook goes through the same three steps, and its callback gets the user id, name and
 * picture url.
 */
package com.dorviza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.game.gamecenter.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Both tests append each answer here, and the idle waits count its entries.
     */
    private final List<String> users = new ArrayList<>();

    @Test
    public void googleSignInAnswersFromTheScreenThenFromTheRememberedAccount() throws Exception {
        MainActivity activity = TestHost.start();
        ShadowActivity shadow = shadowOf(activity);
        GoogleSignInUtil google = GoogleSignInUtil.getInstance();

        google.login(users::add);
        // The sign-in screen is started for a result, so the test answers it through the shadow,
        // which delivers the result to onActivityResult.
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignInUtil.RC_SIGN_IN, screen.requestCode);
        shadow.receiveResult(screen.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("無法連接到Google Play，請檢查網絡是否暢通", ShadowToast.getTextOfLatestToast());

        google.login(users::add);
        screen = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-42"));
        TestHost.idleUntil(() -> users.size() == 1);
        assertEquals(List.of("g-42"), users);

        google.login(users::add);
        // No screen this time: the account from the earlier OK result must be reused.
        assertNull(shadow.getNextStartedActivityForResult());
        TestHost.idleUntil(() -> users.size() == 2);
        assertEquals("g-42", users.get(1));
    }

    @Test
    public void facebookLoginFetchesTheUserAfterTheScreenOrFromTheToken() throws Exception {
        // Clears any token left by an earlier test in the JVM, so that the first login must open
        // the screen.
        AccessToken.setCurrentAccessToken(null);
        MainActivity activity = TestHost.start();
        ShadowActivity shadow = shadowOf(activity);
        FacebookUtil.Callback callback = (uid, name, photo) -> users.add(uid + "|" + name + "|" + photo);

        FacebookUtil.getInstance().login(callback);
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        // A canceled result with no intent gives no callback, and the next login must open the
        // screen again.
        shadow.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        FacebookUtil.getInstance().login(callback);
        screen = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7")
                .putExtra(LoginManager.EXTRA_USER_NAME, "Ann").putExtra(LoginManager.EXTRA_PICTURE_URL, "http://pic/ann.png"));
        TestHost.idleUntil(() -> users.size() == 1);
        assertEquals(List.of("fb-7|Ann|http://pic/ann.png"), users);

        FacebookUtil.getInstance().login(callback);
        assertNull(shadow.getNextStartedActivityForResult());
        TestHost.idleUntil(() -> users.size() == 2);
        // Only the id is asserted for the answer that comes from the stored token.
        assertTrue(users.get(1).startsWith("fb-7|"));
    }
}
