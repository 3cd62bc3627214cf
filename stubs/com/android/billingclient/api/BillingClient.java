/*
 * Stand-in for the Play billing library (the store is not served here). It answers unpaid: a
 * billing flow ends cancelled and the store knows no products, unless a test's own call gives the
 * store's product details (setStoreProducts) or makes the next flow end in a purchase
 * (setNextPurchaseState). Results arrive on the main looper, as from the store's service.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> storeProducts = new HashMap<>();
    private static Integer nextPurchaseState;
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static int purchaseCount;

    /** A test's call: the store's details of the products it sells. */
    public static void setStoreProducts(List<SkuDetails> products) {
        storeProducts.clear();
        for (SkuDetails details : products) {
            storeProducts.put(details.getSku(), details);
        }
    }

    /** A test's call: the next billing flow ends in a purchase in this state (Purchase.PurchaseState). */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub always connects with OK on the next main-looper turn, unlike the Play billing
     * library, which can fail to connect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * This stub answers whether or not connected, unlike the Play billing library, which reports
     * SERVICE_DISCONNECTED when the client is not ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (storeProducts.containsKey(sku)) {
                found.add(storeProducts.get(sku));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        Integer state = nextPurchaseState;
        nextPurchaseState = null;
        handler.post(() -> {
            if (state == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            purchaseCount++;
            Purchase purchase = new Purchase("GPA." + purchaseCount, "purchase-token-" + purchaseCount,
                    params.getSkuDetails().getSku(), state);
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned.remove(params.getPurchaseToken());
        boolean consumable = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        BillingResult result = consumable
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        handler.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the Play billing library's build throws unless pending
         * purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
