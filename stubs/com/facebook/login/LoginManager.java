// Stand-in for the Facebook SDK: see FacebookSdk. Login opens the login screen (ACTION_LOGIN) for
// a result; an OK result carries the user in EXTRA_USER_ID, EXTRA_USER_NAME and
// EXTRA_PICTURE_URL and makes that user's token the current one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Login starts an activity for ACTION_LOGIN and builds the token from its result extras with a
 * fixed sixty-day expiry, unlike the SDK's own login flow; permissions are passed along but never
 * checked.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final int REQUEST_CODE = 64206;
    /** A token lasts sixty days. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
                callback.onError(new FacebookException("Login returned no user"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_USER_NAME), data.getStringExtra(EXTRA_PICTURE_URL),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
