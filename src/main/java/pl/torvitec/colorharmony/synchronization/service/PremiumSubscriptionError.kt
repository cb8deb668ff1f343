/*
 * Logs a failed subscription lookup as a warning with its message, and the error goes no further.
 */
package pl.torvitec.colorharmony.synchronization.service

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer

object PremiumSubscriptionError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.w(SyncService.TAG, "Missing subscription - ${t.message}")
    }
}
