/*
 * Turns an access token into a request that pushes changes to an existing collection, shaped as an
 * RxJava Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncCollectionDto

class UpdatedCollectionUpload(
    private val service: SyncService,
    private val item: SyncCollectionDto
) : Function<String, SingleSource<out SyncCollectionDto>> {
    override fun apply(t: String): SingleSource<out SyncCollectionDto> {
        // The item's id is sent as a separate argument next to the item itself, and the token is
        // prefixed with "Bearer ".
        return service.synchronizationApi.pushUpdatedCollection("Bearer $t", item.id, item)
    }
}
