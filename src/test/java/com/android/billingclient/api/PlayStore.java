package com.android.billingclient.api;

import java.util.List;

/** The test side of the billing stand-in: what a user's payment leaves in the Play store. */
public class PlayStore {
    public static void clear() {
        BillingClient.owned.clear();
    }

    public static void own(String skuType, Purchase purchase) {
        BillingClient.owned(skuType).add(purchase);
    }

    public static List<Purchase> owned(String skuType) {
        return BillingClient.owned(skuType);
    }
}
