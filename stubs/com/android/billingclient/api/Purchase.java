/*
 * Stand-in for the Play billing library (the store is not served here). See BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final ArrayList<String> skus = new ArrayList<>();
    private final int purchaseState;

    Purchase(String orderId, String purchaseToken, String sku, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.skus.add(sku);
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Always 1 here, unlike the billing library, which reads the purchased quantity from the
     * purchase's JSON.
     */
    public int getQuantity() {
        return 1;
    }
}
