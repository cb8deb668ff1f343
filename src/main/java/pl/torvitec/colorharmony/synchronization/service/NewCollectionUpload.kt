/*
 * Turns an access token into a request that pushes the given new collection, shaped as an RxJava
 * Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncCollectionDto

class NewCollectionUpload(
    private val service: SyncService,
    private val item: SyncCollectionDto
) : Function<String, SingleSource<out SyncCollectionDto>> {
    override fun apply(t: String): SingleSource<out SyncCollectionDto> {
        // The raw token gets the "Bearer " prefix here; the item goes in as the body.
        return service.synchronizationApi.pushNewCollection("Bearer $t", item)
    }
}
