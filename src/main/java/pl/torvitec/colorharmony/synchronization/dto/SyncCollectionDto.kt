/*
 * Extends CollectionDto with a state timestamp and a deletion time for sync transfer. Both start
 * null, and only the three-argument constructor sets stateTimestamp; deletedAt is set only through
 * the property.
 */
package pl.torvitec.colorharmony.synchronization.dto

import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.CollectionDto
import java.util.Date

class SyncCollectionDto : CollectionDto {
    var stateTimestamp: Date? = null
    var deletedAt: Date? = null

    /**
     * The no-argument form builds from a fresh Collection().
     */
    constructor() : this(Collection()) {}
    constructor(collection: Collection) : super(collection) {}
    constructor(collection: Collection, stateTimestamp: Date?) : this(collection) {
        this.stateTimestamp = stateTimestamp
    }

    /**
     * stateTimestamp is left out of this text.
     */
    override fun toString(): String {
        return "SyncCollectionDto(id=$id, createdAt=$createdAt, updatedAt=$updatedAt, deletedAt=$deletedAt)"
    }
}
