// Stand-in for Google Play billing's client, with the 2.x API that GooglePlayUtil calls (the
// registry serves only later versions). It is a Play store whose user does not pay: the billing
// flow ends in USER_CANCELED, or ITEM_ALREADY_OWNED for an owned SKU. The owned purchases are kept
// for the process by SKU type, empty at start; only test code adds to them (package access).
// Results come on the main thread, as from Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, and build never checks it; Play's 2.x build throws when pending
         * purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    static List<Purchase> owned(String skuType) {
        return owned.computeIfAbsent(skuType, type -> new ArrayList<>());
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, whereas Play
     * can report setup errors or drop the connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Empty here; Play's version ends the service connection.
     */
    public void endConnection() {
    }

    /**
     * Every feature reports OK here, whereas Play can answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        for (Purchase purchase : owned(details.getType())) {
            if (purchase.getSku().equals(details.getSku())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(owned(skuType)));
    }

    /** The owned purchase with this token, removed from the store if remove is set; null if none. */
    private static Purchase find(String purchaseToken, boolean remove) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    if (remove) {
                        purchases.remove(purchase);
                    }
                    return purchase;
                }
            }
        }
        return null;
    }

    private static int ownedCode(Purchase purchase) {
        return purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken(), false);
        if (purchase != null) {
            purchase.acknowledge();
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(ownedCode(purchase), "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken(), true);
        main.post(() -> responseListener.onConsumeResponse(result(ownedCode(purchase), ""), params.getPurchaseToken()));
    }
}
