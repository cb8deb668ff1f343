/*
 * Reply from the state calls: a SyncStatus, a state timestamp and five nullable UUID lists. The
 * lists split items into new or updated to pull, new or updated to push, and to delete.
 */
package pl.torvitec.colorharmony.synchronization.dto

import java.util.Date
import java.util.UUID

class SyncResponseDto {
    var status: SyncStatus? = null
    var stateTimestamp: Date? = null
    var newItemsToPull: List<UUID>? = null
    var newItemsToPush: List<UUID>? = null
    var updatedItemsToPull: List<UUID>? = null
    var updatedItemsToPush: List<UUID>? = null
    var itemsToDelete: List<UUID>? = null
}
