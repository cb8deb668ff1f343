/*
 * Turns an access token into a sync status request that carries the last sync time, the device id
 * and the local state, then sends it through the stateApi it was given.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import java.util.Date
import kotlin.jvm.internal.Ref
import pl.torvitec.colorharmony.synchronization.dto.StateDto
import pl.torvitec.colorharmony.synchronization.dto.SyncRequestDto
import pl.torvitec.colorharmony.synchronization.dto.SyncResponseDto

class SyncStatusRequest(
    private val lastSyncDate: Ref.ObjectRef<Long?>,
    private val service: SyncService,
    private val localState: () -> List<StateDto>?,
    private val stateApi: (String, SyncRequestDto) -> Single<SyncResponseDto>
) : Function<String, SingleSource<out SyncResponseDto>> {
    /**
     * Every value is read when apply runs, not at construction, so a later change to
     * lastSyncDate.element, or to what localState returns, is what gets sent.
     */
    override fun apply(t: String): SingleSource<out SyncResponseDto> {
        val syncDto = SyncRequestDto().apply {
            // The stored value is epoch milliseconds, made into a Date; when no sync has been
            // recorded the field stays null.
            this.lastSynchronizationAt = lastSyncDate.element?.let { Date(it) }
            this.deviceId = this@SyncStatusRequest.service.deviceId
            this.localState = this@SyncStatusRequest.localState()
        }
        // The "Bearer " prefix is added here, so the stateApi adapters pass the token on
        // untouched.
        return stateApi("Bearer $t", syncDto)
    }
}
