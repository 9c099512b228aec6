// Test hook for the Play Billing stand-in (not part of the real library): the store behind
// BillingClient. It starts empty, so the app is unpaid; only a test's own call adds a product or
// a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class TestStore {

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();
    private static Purchase pendingPurchase;

    private TestStore() {
    }

    /** Adds a product that querySkuDetailsAsync reports, e.g. ("annual_subscription", SUBS, "$9.99"). */
    public static synchronized void addProduct(String sku, String skuType, String price) {
        products.add(new SkuDetails(sku, skuType, price));
    }

    /** Makes the next purchase flow for this purchase's sku succeed with it. */
    public static synchronized void setPendingPurchase(Purchase purchase) {
        pendingPurchase = purchase;
    }

    /** Adds a purchase that queryPurchases(skuType) reports as owned. */
    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        owned.add(purchase);
        ownedTypes.add(skuType);
    }

    /** Empties the store. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        ownedTypes.clear();
        pendingPurchase = null;
    }

    static synchronized List<SkuDetails> findProducts(String skuType, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.getType().equals(skuType) && skus != null && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean hasProduct(String skuType, String sku) {
        for (SkuDetails details : products) {
            if (details.getType().equals(skuType) && details.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> findOwned(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) {
            if (ownedTypes.get(i).equals(skuType)) {
                found.add(owned.get(i));
            }
        }
        return found;
    }

    /** Takes the pending purchase if it is for this sku; it becomes owned. */
    static synchronized Purchase takePendingPurchase(String sku, String skuType) {
        Purchase purchase = pendingPurchase;
        if (purchase == null || !purchase.getSku().equals(sku)) {
            return null;
        }
        pendingPurchase = null;
        owned.add(purchase);
        ownedTypes.add(skuType);
        return purchase;
    }
}
