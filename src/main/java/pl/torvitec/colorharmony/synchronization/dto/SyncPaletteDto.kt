/*
 * Adds a state timestamp and a deletion time to PaletteDto for sync transfer. Both start null, and
 * stateTimestamp is set only by the three-argument constructor.
 */
package pl.torvitec.colorharmony.synchronization.dto

import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import java.util.Date

class SyncPaletteDto : PaletteDto {
    var stateTimestamp: Date? = null
    var deletedAt: Date? = null

    /**
     * The no-argument form wraps a fresh Palette().
     */
    constructor() : this(Palette()) {}
    constructor(palette: Palette) : super(palette) {}
    constructor(palette: Palette, stateTimestamp: Date?) : this(palette) {
        this.stateTimestamp = stateTimestamp
    }

    /**
     * stateTimestamp does not appear in this output.
     */
    override fun toString(): String {
        return "SyncPaletteDto(id=$id, createdAt=$createdAt, updatedAt=$updatedAt, deletedAt=$deletedAt)"
    }
}
