/*
 * Turns an access token into a request that pushes the given new palette, shaped as an RxJava
 * Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto

class NewPaletteUpload(
    private val service: SyncService,
    private val item: SyncPaletteDto
) : Function<String, SingleSource<out SyncPaletteDto>> {
    override fun apply(t: String): SingleSource<out SyncPaletteDto> {
        // The raw token gets the "Bearer " prefix here; the item goes in as the body.
        return service.synchronizationApi.pushNewPalette("Bearer $t", item)
    }
}
