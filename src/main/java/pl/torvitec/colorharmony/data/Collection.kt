/*
 * Realm model for a named collection of palettes, keyed by UUID, with optional creation and update
 * times. The secondary constructors start from the empty defaults of the primary one, then copy
 * the given palettes into the object's own RealmList.
 */
package pl.torvitec.colorharmony.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class Collection() : RealmObject() {
    @PrimaryKey
    var id: UUID = UUID.randomUUID()
    var palettes: RealmList<Palette> = RealmList()
    var name: String = ""
    var createdAt: Date? = null
    var updatedAt: Date? = null

    constructor(id: UUID, palettes: List<Palette>, name: String, createdAt: Date?, updatedAt: Date?) : this() {
        this.id = id
        // The list was just created empty, so after clear and addAll it holds exactly the given
        // palettes in their order.
        this.palettes.clear()
        this.palettes.addAll(palettes)
        this.name = name
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    /**
     * Leaves both timestamps null.
     */
    constructor(id: UUID, palettes: List<Palette>, name: String) : this() {
        this.id = id
        this.palettes.clear()
        this.palettes.addAll(palettes)
        this.name = name
    }
}
