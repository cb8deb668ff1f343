/*
 * Logs each synchronized collections result and then calls the service's listeners with a value
 * taken from itemsToSync.
 */
package pl.torvitec.colorharmony.synchronization.service

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

internal class CollectionsSyncSuccessConsumer(
    private val service: SyncService,
    private val itemsToSync: Int
) : Consumer<Any> {

    override fun accept(result: Any) {
        Log.d(SyncService.TAG, "Synchronized $result")
        // Integer division, for example: itemsToSync 5 gives 24 / 5 = 4, and itemsToSync 30 gives
        // 0, which takeIf turns into null.
        service.callListeners((24 / itemsToSync).takeIf { it > 0 }, null)
    }

}
