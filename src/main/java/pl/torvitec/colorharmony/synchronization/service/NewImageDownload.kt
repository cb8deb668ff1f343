/*
 * Turns an access token into a request that fetches the image with the given uuid, shaped as an
 * RxJava Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import java.util.UUID
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto

class NewImageDownload(
    private val service: SyncService,
    private val uuid: UUID
) : Function<String, SingleSource<out SyncImageDto>> {
    override fun apply(t: String): SingleSource<out SyncImageDto> {
        // The raw token gets the "Bearer " prefix here, so callers pass the token alone.
        return service.synchronizationApi.getImage("Bearer $t", uuid)
    }
}
