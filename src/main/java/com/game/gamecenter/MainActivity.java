package com.game.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorviza.pay.FacebookUtil;
import com.dorviza.pay.FirebaseAnalyticsUtil;
import com.dorviza.pay.GooglePlayUtil;
import com.dorviza.pay.GoogleSignInUtil;

/**
 * The game's start: inits the payment, sign-in and analytics utils, and hands every activity
 * result to the sign-in utils, as their comments ask.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalyticsUtil.getInstance().init(this);
        GooglePlayUtil.getInstance().init(this);
        GoogleSignInUtil.getInstance().init(this);
        FacebookUtil.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
