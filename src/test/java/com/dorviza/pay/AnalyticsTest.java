/*
 * Checks that an analytics event keeps the bundle's string, and that its "version" param is
 * written as the long 5 even though the bundle put the int 1.
 */
package com.dorviza.pay;

import android.os.Bundle;

import com.game.gamecenter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alone in its class: only the first test of a JVM sees the measurement's rows. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void eventKeepsTheBundlesValuesAndSetsVersion5() throws Exception {
        MainActivity activity = TestHost.start();
        Bundle params = new Bundle();
        params.putString("stage", "castle-7");
        params.putInt("version", 1);
        FirebaseAnalyticsUtil.getInstance().event("level_up", params);
        // Type tag 0 marks a string and 6 a long, as TestHost.queued reads them from the stored
        // Parcel.
        TestHost.idleUntil(() -> TestHost.queued(activity, "level_up", "stage", 0, "castle-7")
                && TestHost.queued(activity, "level_up", "version", 6, 5L));
    }
}
