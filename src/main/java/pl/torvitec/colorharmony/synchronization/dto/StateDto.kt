package pl.torvitec.colorharmony.synchronization.dto

import java.util.Date
import java.util.UUID

/**
 * The local state of one item, sent to the sync status API.
 */
class StateDto {
    var id: UUID? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
}
