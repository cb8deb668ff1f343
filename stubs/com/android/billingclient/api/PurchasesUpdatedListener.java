/* Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api): a plain
 * stand-in interface; the list is null when nothing was bought (for example USER_CANCELED). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
