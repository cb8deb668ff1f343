/*
 * Stores one named color as an embedded Realm object. The mode is kept as a raw Int and read and
 * written through modeEnum, which turns both null and unrecognised values into Mode.RGB.
 */
package pl.torvitec.colorharmony.data

import io.realm.RealmObject
import io.realm.annotations.RealmClass

import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Mode

@RealmClass(embedded = true)
open class NamedColorDatabaseObj : RealmObject {

    var color: String = ""
    var name: String = ""
    var imageId: UUID? = null
    var modeEnum: Mode?
        get() {
            // Any Int that Mode.fromInt rejects with IllegalArgumentException reads back as
            // Mode.RGB.
            return try {
                Mode.fromInt(mode)
            } catch (e: IllegalArgumentException) {
                Mode.RGB
            }
        }
        set(value) {
            mode = (value ?: Mode.RGB).value
        }
    private var mode: Int = Mode.RGB.value

    constructor() {
        color = ""
        name = ""
        mode = Mode.RGB.value
    }

    constructor(color: String, name: String, imageId: UUID? = null, mode: Mode? = null) : this() {
        this.color = color
        this.name = name
        this.modeEnum = mode
        this.imageId = imageId
    }
}
