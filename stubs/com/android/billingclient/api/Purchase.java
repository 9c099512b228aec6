// Stand-in for the Play Billing 1.x Purchase: one bought product. Only tests create purchases
// (through TestStore); the stand-in store never makes one by itself.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String purchaseToken;

    /**
     * Built from its fields here. The library's Purchase is built from the purchase's JSON and
     * signature, which this stub neither keeps nor offers.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", " + orderId + ", " + purchaseTime + "}";
    }

    /** The answer of queryPurchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
