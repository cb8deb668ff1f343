/*
 * Copies a stored named color's fields into a plain Serializable object, reading the mode through
 * modeEnum so an unrecognised stored value arrives as Mode.RGB.
 */
package pl.torvitec.colorharmony.data

import java.io.Serializable
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Mode

class NamedColorDto : Serializable {
    var color: String = ""
    var name: String = ""
    var imageId: UUID? = null
    var mode: Mode? = null

    constructor()
    constructor(color: NamedColorDatabaseObj) {
        this.color = color.color
        this.name = color.name
        this.imageId = color.imageId
        this.mode = color.modeEnum
    }
}
