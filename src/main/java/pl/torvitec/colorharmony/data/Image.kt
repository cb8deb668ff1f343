/*
 * Holds one image setting embedded in a palette: an id, a quantity that defaults to 5, two
 * timestamps and a mode kept as its integer value. The mode goes through getModeEnum and
 * setModeEnum, which fall back to RGB for a null or unrecognized value.
 */
package pl.torvitec.colorharmony.data

import io.realm.RealmObject
import io.realm.annotations.RealmClass

import java.util.Date
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Mode

@RealmClass(embedded = true)
open class Image() : RealmObject() {

    var id: UUID? = null

    var quantity: Int = 5

    var createdAt: Date? = null

    var updatedAt: Date? = null

    /**
     * Only Mode.value is stored, and it is read back through getModeEnum.
     */
    private var mode: Int = Mode.RGB.value

    constructor(id: UUID?, quantity: Int, mode: Mode) : this() {
        this.id = id
        this.quantity = quantity
        setModeEnum(mode)
    }

    constructor(id: UUID?, quantity: Int, mode: Mode, createdAt: Date?,
                updatedAt: Date?) : this() {
        this.id = id
        this.quantity = quantity
        setModeEnum(mode)
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    fun getModeEnum(): Mode =
            try {
                Mode.fromInt(mode)
            } catch (e: IllegalArgumentException) {
                Mode.RGB
            }

    fun setModeEnum(value: Mode?) {
        this.mode = (value ?: Mode.RGB).value
    }

    /**
     * Equality covers all five fields, with mode compared as an enum, and hashCode hashes the same
     * values so that equal images hash alike.
     */
    override fun equals(other: Any?): Boolean =
            other is Image && id == other.id && quantity == other.quantity && createdAt == other.createdAt && updatedAt == other.updatedAt && getModeEnum() == other.getModeEnum()

    override fun hashCode(): Int =
            listOf(id, quantity, createdAt, updatedAt, getModeEnum()).hashCode()
}
