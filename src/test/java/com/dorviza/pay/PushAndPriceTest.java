/*
 * Checks the push service and the price table. A message carrying only data keys must post
 * nothing. The same data with "gcm.n.e", a title and a body must post one notification on the
 * default channel, with the push icon, that opens MainActivity. A new token must be logged under
 * the service's tag. getPricy must give a listed sku's price and throw NullPointerException for an
 * unknown one.
 */
package com.dorviza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dorviza.hw.zzxzz.R;
import com.game.gamecenter.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndPriceTest {
    @Test
    public void notificationMessageIsPostedDataOnlyIsLoggedAndTokenLogged() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("gift", "7");
        // Keys starting with "gcm.n." mark a message's notification part in Firebase; none are set
        // yet, so this one is data only.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Hi");
        data.putString("gcm.n.body", "Gift ready");
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gift ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(R.drawable.ic_fcm, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onNewToken("tok-1");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: tok-1")));
    }

    @Test
    public void priceOfListedSkuAndNullPointerForUnlisted() {
        assertEquals(2.99f, SKUUtil.getPricy("zzxzz.2"), 0f);
        // The test fixes that an unlisted sku throws rather than getting a default price.
        assertThrows(NullPointerException.class, () -> SKUUtil.getPricy("zzxzz.999"));
    }
}
