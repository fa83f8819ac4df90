/*
 * Signs the user in with Facebook and hands the account id, display name and profile picture URL
 * to a caller-supplied callback on the UI thread. The singleton must be set up with init before
 * login, and the host Activity must forward its activity results to onActivityResult so that the
 * CallbackManager can deliver the login outcome. A successful login, or an existing unexpired
 * access token, leads to requestProfile, which runs an asynchronous Graph "me" request and reports
 * the parsed fields. The activity, callback manager and callback are shared instance state kept on
 * the single instance.
 */
package com.dorviza.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    private static final String TAG = "FacebookUtil";
    /**
     * Receives the "id", "name" and picture.data.url values of the Graph response; it is called on
     * the UI thread and only when all three fields parse.
     */
    public static interface Callback
    {
        public void success(String uid, String name, String photo);
    }

    /**
     * Created lazily by the first getInstance call and never reset in this class, so every caller
     * shares one activity and callback.
     */
    private static FacebookUtil _instance         = null;
    private Activity activity = null;
    private CallbackManager callbackManager = null;
    /**
     * Replaced by each login call, so a profile result always goes to the most recent caller.
     */
    private Callback callback = null;

    public static FacebookUtil getInstance() {
        if (_instance == null) {
            _instance = new FacebookUtil();
        }
        return _instance;
    }

    /**
     * Must run before login or onActivityResult, because both use activity and callbackManager,
     * which stay null until this method sets them.
     */
    public void init(final Activity _activity) {
        activity = _activity;
        //启用调试模式
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(activity.getApplication());

        // The CallbackManager routes the results forwarded to onActivityResult into the
        // LoginManager callback registered below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a successful login the new token is the current access token,
                        // which requestProfile reads.
                        requestProfile();
                    }

                    @Override
                    public void onCancel() {// 授权中取消
                        // Cancel and error are only logged, so the caller's Callback is not
                        // invoked on these paths.
                        Log.i(TAG, "用户取消");
                    }

                    @Override
                    public void onError(FacebookException error) {// 授权中访问错误
                        Log.i(TAG, "onError:"+error);
                        // Log the app's key hashes to help diagnose signature mismatches
                        try {
                            PackageInfo info = activity.getPackageManager().getPackageInfo(
                                    activity.getPackageName(),
                                    PackageManager.GET_SIGNATURES);
                            // Each signing certificate is hashed with the SHA MessageDigest
                            // algorithm and logged as Base64; DEFAULT flags add a trailing newline
                            // to the logged text.
                            for (Signature signature : info.signatures) {
                                MessageDigest md;
                                md = MessageDigest.getInstance("SHA");
                                md.update(signature.toByteArray());
                                Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
                            }
                        } catch (PackageManager.NameNotFoundException e) {

                        } catch (NoSuchAlgorithmException e) {

                        }
                    }
                });
    }


    /**
     * A current token that is non-null and unexpired skips the login screen and goes straight to
     * the profile request.
     */
    public void login(Callback _callback) {
        callback = _callback;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            requestProfile();
            return;
        }

        // public_profile covers the id, name and picture fields that requestProfile requests.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    private void requestProfile() {
        // The request reads the current access token at call time, so it must follow either a
        // successful login or the token check in login.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the response carried no user JSON; nothing is
                        // reported to the callback then.
                        if (object == null) {
                            return;
                        }
                        try {
                            final String uid = object.getString("id");
                            final String name = object.getString("name");
                            // The picture URL is nested as picture.data.url; any missing key
                            // throws JSONException, which is caught below and leaves the callback
                            // uncalled.
                            final String icon = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            if (callback != null) {
                                // Moves delivery onto the UI thread so callers can touch views in
                                // success.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        callback.success(uid, name, icon);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the response to the three fields read in onCompleted.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Call this from the host Activity's onActivityResult; init must have run first or
     * callbackManager is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
