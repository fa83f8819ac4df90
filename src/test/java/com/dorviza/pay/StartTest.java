/*
 * Checks that billing is connected right after MainActivity starts, and that a dorviza_startup
 * event is queued with "version" written as the long 5.
 */
package com.dorviza.pay;

import static org.junit.Assert.assertTrue;

import com.game.gamecenter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startConnectsBillingAndQueuesStartupEvent() throws Exception {
        MainActivity activity = TestHost.start();
        assertTrue(GooglePlayUtil.getInstance().isConnect);
        TestHost.idleUntil(() -> TestHost.queued(activity, "dorviza_startup", "version", 6, 5L));
    }
}
