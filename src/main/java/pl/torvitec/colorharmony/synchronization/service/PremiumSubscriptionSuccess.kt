/*
 * Logs the status of a subscription that was found, at debug level, and does nothing else with it.
 */
package pl.torvitec.colorharmony.synchronization.service

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer
import pl.torvitec.billing.purchases.Subscription

object PremiumSubscriptionSuccess : Consumer<Subscription> {
    override fun accept(success: Subscription) {
        Log.d(SyncService.TAG, "Subscription found which is ${success.status}")
    }
}
