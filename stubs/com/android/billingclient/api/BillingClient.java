// Stand-in for the Play Billing 1.x BillingClient (int-response API). No billing service is
// contacted: the store is TestStore, which holds no product and no purchase unless a test's own
// call puts one there, so by default every query answers "nothing" and every purchase flow ends
// without a purchase. Results are posted on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
    }

    /** Product types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored and nothing is bound. The library's builder keeps the context to
     * reach the Play Store billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Always reports OK without contacting any service and never calls
     * onBillingServiceDisconnected. The library's setup can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** Answers with the store's products of the asked type whose sku is in the list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final boolean ready = connected;
        final List<SkuDetails> found = ready
                ? TestStore.findProducts(params.getSkuType(), params.getSkusList())
                : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, found);
            }
        });
    }

    /** The purchases of this type that the store says are owned. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED,
                    Collections.<Purchase>emptyList());
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, TestStore.findOwned(skuType));
    }

    /**
     * Runs the purchase flow. It ends in onPurchasesUpdated: OK with the purchase a test set
     * through TestStore.setPendingPurchase for this sku (the purchase is then owned),
     * ITEM_UNAVAILABLE when the store has no such product, else USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final int code;
        final List<Purchase> purchases;
        // The activity is ignored and no purchase screen opens. TestStore decides the outcome at
        // once, not a user.
        Purchase pending = TestStore.takePendingPurchase(params.getSku(), params.getSkuType());
        if (pending != null) {
            code = BillingResponse.OK;
            purchases = new ArrayList<>();
            purchases.add(pending);
        } else if (!TestStore.hasProduct(params.getSkuType(), params.getSku())) {
            code = BillingResponse.ITEM_UNAVAILABLE;
            purchases = null;
        } else {
            code = BillingResponse.USER_CANCELED;
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(code, purchases);
                }
            }
        });
        return code == BillingResponse.ITEM_UNAVAILABLE ? code : BillingResponse.OK;
    }
}
