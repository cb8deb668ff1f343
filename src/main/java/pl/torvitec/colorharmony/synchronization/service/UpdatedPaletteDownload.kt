/*
 * Turns an access token into a request that fetches the palette with the given uuid; it makes the
 * same call as NewPaletteDownload.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import java.util.UUID
import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto

class UpdatedPaletteDownload(
    private val service: SyncService,
    private val uuid: UUID
) : Function<String, SingleSource<out SyncPaletteDto>> {
    override fun apply(t: String): SingleSource<out SyncPaletteDto> {
        // The raw token gets the "Bearer " prefix here, so callers pass the token alone.
        return service.synchronizationApi.getPalette("Bearer $t", uuid)
    }
}
