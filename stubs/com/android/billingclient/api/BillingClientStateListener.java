// Stand-in for the Play Billing 1.x BillingClientStateListener: hears the connection state.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
