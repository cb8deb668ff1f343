/*
 * Passes a pushed updated palette through unchanged, typed as Any, the type the sync success
 * consumers accept.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.functions.Function

import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto

internal object PushUpdatedPaletteMapper : Function<SyncPaletteDto, Any> {

    override fun apply(dto: SyncPaletteDto): Any = dto

}
