/*
 * Signs the user in with Google and hands the account id to a caller callback on the UI thread.
 * init builds the client, and login reuses the last signed-in account or starts the sign-in
 * activity with RC_SIGN_IN. The host Activity must forward its results to onActivityResult, which
 * passes the completed task to checkLogin, and a failed sign-in shows a toast without calling the
 * callback.
 */
package com.dorviza.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInUtil {
    public static interface Callback
    {
        public void success(String uid);
    }

    /**
     * Request code for the sign-in activity; it must not collide with other request codes used by
     * the host Activity.
     */
    static final int RC_SIGN_IN = 101;
    private static GoogleSignInUtil _instance = null;
    public static GoogleSignInUtil getInstance() {
        if (_instance == null) {
            _instance = new GoogleSignInUtil();
        }
        return _instance;
    }

    Activity context = null;
    Callback callback = null;
    GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Must run before login, which uses the context and client set here; the options request the
     * account id, which checkLogin reads.
     */
    public void init(Activity _context ){
        context = _context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public void login(Callback _callback) {
        callback = _callback;
        // Check for existing Google Sign In account, if the user is already signed in
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // A cached account is reported right away and no sign-in screen is shown.
        if(checkLogin(account))return;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result here.
        switch (requestCode) {
            case RC_SIGN_IN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, and that is handled by the catch
            // below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            checkLogin(account);
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Toast.makeText(context, "無法連接到Google Play，請檢查網絡是否暢通", Toast.LENGTH_SHORT).show();
        }
    }

    //return true : succ
    boolean checkLogin( GoogleSignInAccount account ){
        // A null account reports nothing and returns false, so login goes on to start the sign-in
        // activity.
        if( null == account ){
            return false;
        }
        final String uid = account.getId();
        if( callback != null ){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.success(uid);
                }
            });
        }
        return true;
    }

}
