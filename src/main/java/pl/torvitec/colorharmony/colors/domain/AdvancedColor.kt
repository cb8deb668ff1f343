/*
 * Wraps another Color with an optional name, image id and mode, and forwards every color view and
 * metric to the wrapped color. Each instance also gets a random uuid, which areContentsTheSame
 * leaves out of its comparison.
 */
package pl.torvitec.colorharmony.colors.domain

import java.util.UUID
import pl.torvitec.colorharmony.colors.enumerations.Mode

class AdvancedColor(
    name: String?,
    color: Color,
    var imageId: UUID? = null,
    var mode: Mode? = null
) : NamedColorObj(name, color) {
    /**
     * Generated anew on every construction, so a clone gets a different uuid from its source.
     */
    var uuid: UUID = UUID.randomUUID()

    override val rgb: RgbColor
        get() = color.rgb

    override val hsv: HsvColor
        get() = color.hsv

    override val cmyk: CmykColor
        get() = color.cmyk

    override val ral: RalColor
        get() = color.ral

    override fun clone(): Color {
        return AdvancedColor(name, color.clone(), imageId, mode)
    }

    override fun toColor(): Int {
        return color.toColor()
    }

    override val hex: String get() {
        return color.hex
    }

    override fun isDark(): Boolean {
        return color.isDark()
    }

    override fun getLuminance(): Double {
        return color.getLuminance()
    }

    override val colorName: String get() {
        return name ?: ""
    }

    /**
     * Returns false for null. Otherwise it compares the name, the wrapped color with ==, the image
     * id and the mode.
     */
    fun areContentsTheSame(other: AdvancedColor?): Boolean {
        if (other == null) {
            return false
        } else {
            return this.name == other.name && this.color == other.color &&
                    this.imageId == other.imageId && this.mode == other.mode
        }
    }
}
