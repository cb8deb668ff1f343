/*
 * Adapts SynchronizationApi.getImagesSyncState to a plain function type, so SyncStatusRequest can
 * take it as its stateApi when it asks for the state of images.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.Single

import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi
import pl.torvitec.colorharmony.synchronization.dto.SyncRequestDto
import pl.torvitec.colorharmony.synchronization.dto.SyncResponseDto

internal class ImagesStateApi(
    private val receiver: SynchronizationApi
) : (String, SyncRequestDto) -> Single<SyncResponseDto> {

    /**
     * The token is passed through unchanged; SyncStatusRequest has already prefixed it with
     * "Bearer ".
     */
    override fun invoke(token: String, request: SyncRequestDto): Single<SyncResponseDto> =
        receiver.getImagesSyncState(token, request)

}
