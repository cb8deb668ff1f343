/*
 * Passes a pushed new palette through unchanged, typed as Any, the type the sync success consumers
 * accept.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto

object PushNewPaletteMapper : Function<SyncPaletteDto, Any> {
    override fun apply(t: SyncPaletteDto): Any {
        return t
    }
}
