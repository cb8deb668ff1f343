/*
 * Carries an Image's id, quantity, mode and dates; the empty constructor keeps the defaults below,
 * and the others overwrite them.
 */
package pl.torvitec.colorharmony.data

import java.io.Serializable
import java.util.Date
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Mode

/**
 * Serializable copy of an Image.
 */
open class ImageDto() : Serializable {
    var id: UUID? = null
    var quantity: Int = 5
    var mode: Mode = Mode.RGB
    var createdAt: Date? = null
    var updatedAt: Date? = null

    constructor(id: UUID?, quantity: Int, mode: Mode) : this() {
        this.id = id
        this.quantity = quantity
        this.mode = mode
    }

    /**
     * The dates are set after delegation, since the three-argument constructor copies only id,
     * quantity and mode.
     */
    constructor(image: Image) : this(image.id, image.quantity, image.getModeEnum()) {
        this.createdAt = image.createdAt
        this.updatedAt = image.updatedAt
    }
}
