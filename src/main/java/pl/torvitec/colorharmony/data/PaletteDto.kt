/*
 * Converts a palette between the Palette model and a serializable transfer object. The secondary
 * constructor copies each field of a Palette, wrapping each colour and each image in its DTO.
 * toPalette goes the other way and builds NamedColorDatabaseObj and Image objects from the DTO
 * lists. The defaults let the no-argument constructor produce an empty manual RGB palette with a
 * fresh random id.
 */
package pl.torvitec.colorharmony.data

import java.io.Serializable
import java.util.Date
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType

open class PaletteDto() : Serializable {

    var id: UUID = UUID.randomUUID()

    var name: String = ""

    var colors: MutableList<NamedColorDto> = mutableListOf()

    var favourite: Boolean = false

    var mode: Mode = Mode.RGB

    var type: PaletteType = PaletteType.MANUAL

    var algorithm: Algorithm? = null

    var angle: Int? = null

    var images: MutableList<ImageDto> = mutableListOf()

    var createdAt: Date? = null

    var updatedAt: Date? = null

    /**
     * Colours and images go into new lists, so adding to or removing from the DTO lists leaves the
     * Palette's lists as they are; the !! throws NullPointerException if either source list holds
     * a null.
     */
    constructor(palette: Palette) : this() {
        this.id = palette.id
        this.name = palette.name
        this.colors = mutableListOf<NamedColorDto>().apply {
            palette.colors.forEach { colorDto ->
                add(NamedColorDto(colorDto!!))
            }
        }
        this.favourite = palette.favourite
        this.mode = palette.modeEnum
        this.type = palette.typeEnum
        this.algorithm = palette.algorithmEnum
        this.angle = palette.angle
        this.images = mutableListOf<ImageDto>().apply {
            palette.images.forEach { imageDto ->
                add(ImageDto(imageDto!!))
            }
        }
        this.createdAt = palette.createdAt
        this.updatedAt = palette.updatedAt
    }

    /**
     * The id is passed through unchanged, so a round trip through the DTO keeps the palette's
     * identity. createdAt and updatedAt stay null if they were never set.
     */
    fun toPalette() : Palette {
        val colorList = mutableListOf<NamedColorDatabaseObj>().apply {
            colors.forEach { colorDto ->
                add(NamedColorDatabaseObj(colorDto.color, colorDto.name, colorDto.imageId, colorDto.mode))
            }
        }

        val imagesList = mutableListOf<Image>().apply {
            images.forEach { imageDto ->
                add(Image(imageDto.id, imageDto.quantity, imageDto.mode, imageDto.createdAt, imageDto.updatedAt))
            }
        }

        return Palette(id, name, colorList, favourite, mode, type, algorithm, angle, imagesList, createdAt, updatedAt)
    }
}
