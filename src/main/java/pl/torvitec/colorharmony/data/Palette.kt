/*
 * Defines a stored palette: a Realm object keyed by a UUID that holds an ordered list of embedded
 * named colors and a list of images. Mode, palette type and algorithm are kept as private Ints and
 * read through enum properties, which fall back to RGB, MANUAL or null when the stored value is
 * not recognised. Every constructor ends up chaining to the no-arg one, which creates the empty
 * lists that the longer constructors then fill. equals compares content field by field, not
 * identity.
 */
package pl.torvitec.colorharmony.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType

open class Palette : RealmObject {
    /**
     * The no-arg constructor draws a fresh random UUID again, and every other constructor then
     * overwrites it with the id it is given.
     */
    @PrimaryKey
    var id: UUID = UUID.randomUUID()
    var name: String = ""
    /**
     * The no-arg constructor assigns this, and all constructors run it first, so it is set before
     * any other code reads it.
     */
    lateinit var colors: RealmList<NamedColorDatabaseObj>
    var favourite: Boolean = false
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var modeEnum: Mode
        get() {
            return try {
                Mode.fromInt(mode)
            } catch (e: IllegalArgumentException) {
                Mode.RGB
            }
        }
        set(value) {
            mode = value.value
        }
    var typeEnum: PaletteType
        get() {
            return try {
                PaletteType.fromInt(type)
            } catch (e: IllegalArgumentException) {
                PaletteType.MANUAL
            }
        }
        set(value) {
            type = value.value
        }
    var algorithmEnum: Algorithm?
        get() {
            return try {
                // A null stored algorithm reads as null without calling fromInt, and an
                // unrecognised one also reads as null.
                algorithm?.let { Algorithm.fromInt(it) }
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        set(value) {
            algorithm = value?.value
        }
    var angle: Int? = null
    var images: RealmList<Image> = RealmList()

    private var mode: Int = Mode.RGB.value
    private var type: Int = PaletteType.MANUAL.value
    private var algorithm: Int? = null

    constructor() {
        id = UUID.randomUUID()
        name = ""
        colors = RealmList()
        mode = Mode.RGB.value
        type = PaletteType.MANUAL.value
        images = RealmList()
    }

    constructor(
        id: UUID,
        name: String,
        colors: List<NamedColorDatabaseObj>,
        favourite: Boolean,
        mode: Mode,
        type: PaletteType,
        algorithm: Algorithm?,
        angle: Int?,
        images: List<Image>,
        createdAt: Date?,
        updatedAt: Date?
    ) : this() {
        this.id = id
        this.name = name
        // this() has just made colors a fresh empty list, so after addAll it holds exactly the
        // given colors in their given order.
        this.colors.clear()
        this.colors.addAll(colors)
        this.favourite = favourite
        this.modeEnum = mode
        this.typeEnum = type
        this.algorithmEnum = algorithm
        this.angle = angle
        this.images.addAll(images)
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    constructor(
        id: UUID,
        name: String,
        colors: List<NamedColorDatabaseObj>,
        favourite: Boolean,
        mode: Mode,
        type: PaletteType,
        algorithm: Algorithm?,
        angle: Int?,
        images: List<Image>
    ) : this() {
        this.id = id
        this.name = name
        this.colors.clear()
        this.colors.addAll(colors)
        this.favourite = favourite
        this.modeEnum = mode
        this.typeEnum = type
        this.algorithmEnum = algorithm
        this.angle = angle
        this.images.addAll(images)
    }

    /**
     * Leaves algorithm and angle null.
     */
    constructor(
        id: UUID,
        name: String,
        colors: List<NamedColorDatabaseObj>,
        favourite: Boolean,
        mode: Mode,
        type: PaletteType,
        images: List<Image>
    ) : this(
        id, name, colors, favourite, mode, type, null, null, images
    )

    /**
     * Leaves algorithm and angle null, and the palette starts with no images.
     */
    constructor(id: UUID, name: String, colors: List<NamedColorDatabaseObj>, favourite: Boolean, mode: Mode, type: PaletteType) : this(
        id, name, colors, favourite, mode, type, null, null, RealmList()
    )

    /**
     * Palettes are equal when name, favourite, the raw mode, type and algorithm, angle and both
     * lists match. id, createdAt and updatedAt are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Palette
                && other.name == name
                && other.favourite == favourite
                && other.mode == mode
                && other.type == type
                && other.algorithm == algorithm
                && other.angle == angle
                && other.colors.size == colors.size
                && other.images.size == images.size
                && other.colors.zip(colors).all {
            // Colors are paired by position, so the same colors in a different order make the
            // palettes unequal. Modes are compared through modeEnum, so different unrecognised raw
            // modes both count as RGB.
            it.first.color == it.second.color
                    && it.first.name == it.second.name
                    && it.first.imageId == it.second.imageId
                    && it.first.modeEnum == it.second.modeEnum
        }
                && other.images.zip(images).all {
            // Images match on id and quantity only.
            it.first.id == it.second.id
                    && it.first.quantity == it.second.quantity
        }
    }
    companion object {
        const val PREVIEW_MEDIA_PREFIX = "palettePreview_"
    }
}
