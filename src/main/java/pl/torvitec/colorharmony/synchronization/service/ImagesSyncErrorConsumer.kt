/*
 * Handles a failed images sync by logging the error, clearing the service's syncInProgress flag
 * and then letting the service check and report the error.
 */
package pl.torvitec.colorharmony.synchronization.service

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

internal class ImagesSyncErrorConsumer(private val service: SyncService) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.d(SyncService.TAG, "Error during synchronization occurred", error)
        // A missing message is logged as the text "null".
        Log.e(SyncService.TAG, error.message.toString())
        // This runs before checkErrorAndNotify, so the flag is already false while that call runs.
        service.syncInProgress.set(false)
        service.checkErrorAndNotify(error)
    }

}
