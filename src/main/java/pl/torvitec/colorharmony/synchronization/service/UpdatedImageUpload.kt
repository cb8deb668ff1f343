/*
 * Turns an access token into a request that pushes changes to an existing image, shaped as an
 * RxJava Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto

class UpdatedImageUpload(
    private val service: SyncService,
    private val item: SyncImageDto
) : Function<String, SingleSource<out SyncImageDto>> {
    override fun apply(t: String): SingleSource<out SyncImageDto> {
        // item.id must be set; if it is null, !! throws a NullPointerException before any request
        // is made.
        return service.synchronizationApi.pushUpdatedImage("Bearer $t", item.id!!, item)
    }
}
