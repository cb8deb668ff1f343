/*
 * Passes a pushed updated collection through unchanged, typed as Any, the type the sync success
 * consumers accept.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncCollectionDto

object PushUpdatedCollectionMapper : Function<SyncCollectionDto, Any> {
    override fun apply(t: SyncCollectionDto): Any {
        return t
    }
}
