/*
 * Passes a pulled new image through unchanged, typed as Any, the type the sync success consumers
 * accept.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.functions.Function
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto

object PullNewImageMapper : Function<SyncImageDto, Any> {
    override fun apply(t: SyncImageDto): Any {
        return t
    }
}
