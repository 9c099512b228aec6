// Stand-in for the Play Billing 1.x SkuDetailsResponseListener: hears a product lookup's answer.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
