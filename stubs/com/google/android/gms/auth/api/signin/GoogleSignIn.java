// Stand-in for Google sign-in (a sign-in service is not rebuilt). The sign-in screen is the
// client's getSignInIntent; its result Intent carries the chosen account's id in
// EXTRA_ACCOUNT_ID. That account is remembered in the app's preferences for getLastSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "google_sign_in_account_id";
    /** The status code of a sign-in that ended with no account. */
    static final int SIGN_IN_CANCELLED = 12501;

    /** The app's context, from getClient: getSignedInAccountFromIntent is given none. */
    private static Context storage;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        storage = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String id = preferences(context).getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        preferences(storage).edit().putString("id", id).commit();
        return Tasks.forResult(new GoogleSignInAccount(id));
    }
}
