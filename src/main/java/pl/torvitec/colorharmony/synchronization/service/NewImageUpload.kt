/*
 * Turns an access token into a request that pushes the given new image, shaped as an RxJava
 * Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto

class NewImageUpload(
    private val service: SyncService,
    private val item: SyncImageDto
) : Function<String, SingleSource<out SyncImageDto>> {
    override fun apply(t: String): SingleSource<out SyncImageDto> {
        // The raw token gets the "Bearer " prefix here; the item goes in as the body.
        return service.synchronizationApi.pushNewImage("Bearer $t", item)
    }
}
