/*
 * Adapts SynchronizationApi.getCollectionsSyncState to a plain function type, so SyncStatusRequest
 * can take it as its stateApi when it asks for the state of collections.
 */
package pl.torvitec.colorharmony.synchronization.service

import io.reactivex.rxjava3.core.Single

import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi
import pl.torvitec.colorharmony.synchronization.dto.SyncRequestDto
import pl.torvitec.colorharmony.synchronization.dto.SyncResponseDto

internal class CollectionsStateApi(
    private val receiver: SynchronizationApi
) : (String, SyncRequestDto) -> Single<SyncResponseDto> {

    /**
     * The token is passed on as given; SyncStatusRequest has already added the "Bearer " prefix.
     */
    override fun invoke(token: String, request: SyncRequestDto): Single<SyncResponseDto> =
        receiver.getCollectionsSyncState(token, request)

}
