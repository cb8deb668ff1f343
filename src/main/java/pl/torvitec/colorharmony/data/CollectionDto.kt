/*
 * Plain mirror of Collection that holds its palettes as PaletteDto, with conversion in both
 * directions. The no-argument constructor gives a random id, an empty name and no palettes.
 */
package pl.torvitec.colorharmony.data

import java.util.Date
import java.util.UUID

open class CollectionDto {
    var id: UUID = UUID.randomUUID()
    var palettes: MutableList<PaletteDto> = mutableListOf()
    var name: String = ""
    var createdAt: Date? = null
    var updatedAt: Date? = null

    constructor()

    constructor(collection: Collection) {
        this.id = collection.id
        // Builds a new mutable list of converted palettes rather than keeping the Realm list.
        this.palettes = collection.palettes.map { p -> PaletteDto(p) }.toMutableList()
        this.name = collection.name
        this.createdAt = collection.createdAt
        this.updatedAt = collection.updatedAt
    }

    /**
     * Uses the five-argument constructor, so the timestamps survive the round trip.
     */
    fun toCollection() = Collection(this.id, this.palettes.map { p -> p.toPalette() }, this.name, this.createdAt, this.updatedAt)
}
