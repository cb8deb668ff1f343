/*
 * Turns an access token into a request that pushes changes to an existing palette, shaped as an
 * RxJava Function that flatMap can take.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto

internal class UpdatedPaletteUpload(
    private val service: SyncService,
    private val item: SyncPaletteDto
) : Function<String, SingleSource<out SyncPaletteDto>> {

    /**
     * The item's id is sent as a separate argument next to the item itself, and the token is
     * prefixed with "Bearer ".
     */
    override fun apply(token: String): SingleSource<out SyncPaletteDto> =
        service.synchronizationApi.pushUpdatedPalette("Bearer $token", item.id, item)

}
