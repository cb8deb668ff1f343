/*
 * Reacts to Google Play Billing purchase updates by switching the "admobLoadAd" configuration
 * flag: off once the remove-ads product is purchased and acknowledged, on when a successful update
 * does not contain that product.
 */
package pl.torvitec.colorharmony.ui.common.listeners

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import pl.torvitec.colorharmony.SettingsActivity.Companion.removeAdsSku
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.google.play.billing.services.GoogleBillingService

class PurchaseListener(
        private val billingService: GoogleBillingService,
        private val configuration: Configuration
) : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Error responses and a null list change nothing, so the flag keeps whatever value it had.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            // Only the last purchase listing the product counts, and a pending one leaves the flag
            // untouched.
            purchases.findLast { it.products.contains(removeAdsSku) }?.let {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (it.isAcknowledged) {
                        configuration.setProperty("admobLoadAd", false)
                    } else {
                        // An unacknowledged purchase is acknowledged first, and ads are turned off
                        // only when that call answers OK.
                        billingService.acknowledgePurchase(removeAdsSku, "inapp") { ackBillingResult ->
                            if (ackBillingResult.responseCode == BillingResponseCode.OK) {
                                configuration.setProperty("admobLoadAd", false)
                            }
                        }
                    }
                }
            } ?: run {
                configuration.setProperty("admobLoadAd", true)
            }
        }
    }
}
