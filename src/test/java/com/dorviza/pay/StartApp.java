package com.dorviza.pay;

import com.game.gamecenter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: starts the app in Robolectric and prints its log and what it did at start (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = TestHost.start();
        TestHost.idleUntil(() -> TestHost.queued(activity, "dorviza_startup"));
        System.out.println("Started " + activity.getClass().getName() + ": Google Play billing connected: "
                + GooglePlayUtil.getInstance().isConnect + "; analytics event dorviza_startup queued.");
    }
}
