// Stand-in for Google sign-in: see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** The sign-in screen, where the user chooses an account. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
