package com.dorviza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.game.gamecenter.MainActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUtilTest {
    /**
     * Each callback appends its outcome here, so both the order and the count of success and fail
     * calls can be asserted.
     */
    private final List<String> results = new ArrayList<>();
    private final GooglePlayUtil.Callback callback = new GooglePlayUtil.Callback() {
        public void success() {
            results.add("success");
        }

        public void fail() {
            results.add("fail");
        }
    };
    private GameServer server;
    private MainActivity activity;
    private GooglePlayUtil play;

    @Before
    public void start() throws Exception {
        PlayStore.clear();
        server = new GameServer(0);
        activity = TestHost.start();
        play = GooglePlayUtil.getInstance();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Purchase purchase(String sku, String orderId, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"tok-"
                + orderId + "\",\"packageName\":\"com.dorviza.hw.zzxzz\",\"purchaseState\":" + state + "}", "sig+/=");
    }

    /**
     * Reports the purchase to the util as a successful update from Play, without any billing flow
     * having run.
     */
    private void paid(Purchase purchase) {
        play.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(purchase));
    }

    /** Pays as a user who does not pay: the flow fails, and pay has set the sku, param, url and callback. */
    private void payUnpaid(String sku, boolean isApp) throws Exception {
        results.clear();
        play.pay(sku, "role=7", server.url(), isApp, callback);
        TestHost.idleUntil(() -> results.size() == 1);
        assertEquals(List.of("fail"), results);
        results.clear();
    }

    @Test
    public void paidPurchaseIsAcknowledgedVerifiedOnceAndConsumed() throws Exception {
        payUnpaid("zzxzz.2", true);
        assertEquals("zzxzz.2", play.getSku());
        assertEquals("role=7", play.getParam());

        Purchase purchase = purchase("zzxzz.2", "GPA.1", Purchase.PurchaseState.PURCHASED);
        PlayStore.own(BillingClient.SkuType.INAPP, purchase);
        // Success here is expected to come with the purchase acknowledged, its fields posted to
        // the server and the purchase consumed from the store.
        paid(purchase);
        TestHost.idleUntil(() -> results.size() == 1);
        assertEquals(List.of("success"), results);
        assertTrue(purchase.isAcknowledged());
        // The first posted form must carry the purchase's fields; dataSignature is expected as
        // "sig%2B%2F%3D", the percent-encoded form of "sig+/=".
        Map<String, String> form = server.received.get(0);
        assertEquals("GPA.1", form.get("orderId"));
        assertEquals("zzxzz.2", form.get("productId"));
        assertEquals("tok-GPA.1", form.get("purchaseToken"));
        assertEquals("role=7", form.get("developerPayload"));
        assertEquals("sig%2B%2F%3D", form.get("dataSignature"));
        assertTrue(PlayStore.owned(BillingClient.SkuType.INAPP).isEmpty());

        // The same order again must end in fail, as the test name says it is verified once, yet
        // the purchase must still be consumed.
        PlayStore.own(BillingClient.SkuType.INAPP, purchase);
        paid(purchase);
        TestHost.idleUntil(() -> results.size() == 2);
        assertEquals("fail", results.get(1));
        assertTrue(PlayStore.owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void serverRejectionIsRetriedThreeTimesThenFailsAsDoesNoServer() throws Exception {
        payUnpaid("zzxzz.3", true);
        // An empty order id: the test expects four posts, one try and three retries, before the
        // single fail.
        paid(purchase("zzxzz.3", "", Purchase.PurchaseState.PURCHASED));
        TestHost.idleUntil(() -> results.size() == 1);
        assertEquals(List.of("fail"), results);
        assertEquals(4, server.received.size());

        // With the server stopped, HttpUtil answers with its error string, which must also end in
        // fail.
        server.stop();
        payUnpaid("zzxzz.3", true);
        paid(purchase("zzxzz.3", "GPA.5", Purchase.PurchaseState.PURCHASED));
        TestHost.idleUntil(() -> results.size() == 1);
        assertEquals(List.of("fail"), results);
    }

    @Test
    public void payFailsUnconnectedVerifiesOwnedAndRejectsPending() throws Exception {
        play.init(activity);
        play.pay("zzxzz.1", "role=7", server.url(), true, callback);
        assertEquals("Google play init ...", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fail"), results);
        results.clear();
        TestHost.idleUntil(() -> play.isConnect);

        PlayStore.own(BillingClient.SkuType.SUBS, purchase("zzxzz.301", "GPA.2", Purchase.PurchaseState.PURCHASED));
        play.pay("zzxzz.301", "role=7", server.url(), false, callback);
        TestHost.idleUntil(() -> results.size() == 1);
        assertEquals(List.of("success"), results);

        // A pending purchase must fail without a post, so the server's single form is the one from
        // the owned subscription.
        paid(purchase("zzxzz.1", "GPA.3", Purchase.PurchaseState.PENDING));
        TestHost.idleUntil(() -> results.size() == 2);
        assertEquals("fail", results.get(1));
        assertEquals(1, server.received.size());
    }

    @Test
    public void querySubsVerifiesOwnedSubscriptions() throws Exception {
        payUnpaid("zzxzz.301", false);
        // With no subscription owned, querySubs must report fail at once, before any looper idle.
        play.querySubs();
        assertEquals(List.of("fail"), results);

        // Once a subscription is owned, querySubs must verify it and end in success after idling.
        PlayStore.own(BillingClient.SkuType.SUBS, purchase("zzxzz.301", "GPA.4", Purchase.PurchaseState.PURCHASED));
        play.querySubs();
        TestHost.idleUntil(() -> results.size() == 2);
        assertEquals("success", results.get(1));
    }
}
