/* Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api):
 * a plain stand-in interface; see BillingClient. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
