/*
 * Pairs an optional name with a wrapped Color and forwards every color view and metric to it. The
 * class is open, and AdvancedColor extends it.
 */
package pl.torvitec.colorharmony.colors.domain

open class NamedColorObj(
    val name: String?,
    val color: Color
) : NamedColor {

    override val rgb: RgbColor
        get() = color.rgb

    override val hsv: HsvColor
        get() = color.hsv

    override val cmyk: CmykColor
        get() = color.cmyk

    override val ral: RalColor
        get() = color.ral

    override fun clone(): Color {
        // Clones the wrapped color through its own clone and keeps the same name.
        return NamedColorObj(name, color.clone())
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
        // A null name reads as an empty string.
        return name ?: ""
    }
}
