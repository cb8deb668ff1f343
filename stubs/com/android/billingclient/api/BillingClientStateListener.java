/* Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api): a plain
 * stand-in interface; see BillingClient. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
