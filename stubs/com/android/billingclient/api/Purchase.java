/* Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a plain stand-in. Only
 * TestBillingStore.addPurchase (a test's own call) creates one. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Play's Purchase, this stub keeps no order id, purchase time, signature, JSON or
 * auto-renew flag, and always holds exactly one product.
 */
public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    final String productType;
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, int purchaseState) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void markAcknowledged() {
        acknowledged = true;
    }

    @Override
    public String toString() {
        return "Purchase{products=" + products + ", state=" + purchaseState + ", acknowledged=" + acknowledged + "}";
    }
}
