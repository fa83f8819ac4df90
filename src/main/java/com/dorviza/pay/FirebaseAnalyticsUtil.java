/*
 * Logs Firebase Analytics events, each tagged with a "version" parameter of 5; init must run
 * before event, and init itself logs a "dorviza_startup" event.
 */
package com.dorviza.pay;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {
    /**
     * Added under the key "version" to every logged event.
     */
    private static final int VERSION = 5;
    private static FirebaseAnalyticsUtil _instance         = null;
    public static FirebaseAnalyticsUtil getInstance(){
        if( _instance == null ){
            _instance = new FirebaseAnalyticsUtil();
        }
        return _instance;
    }


    FirebaseAnalytics firebaseAnalytics = null;

    Activity context = null;

    public void init( Activity _context ){
        context = _context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(_context);

        event("dorviza_startup");
    }

    public void event(String event){
        Bundle params = new Bundle();
        params.putInt("version", VERSION);
        firebaseAnalytics.logEvent(event, params);
    }
    /**
     * The caller's bundle is changed in place, and an existing "version" entry is overwritten.
     */
    public void event(String event, Bundle params){
        params.putInt("version", VERSION);
        firebaseAnalytics.logEvent(event, params);
    }

}
