/*
 * Describes one RAL catalog entry. As a data class, its equality and hash cover all five fields,
 * including position.
 */
package pl.torvitec.colorharmony.colors.domain

import pl.torvitec.colorharmony.colors.helpers.ColorHelper

data class RalColor(
    val color: Int,
    private val name: String,
    val code: String,
    override val hex: String,
    val position: Int
) : BasicNamedColor {

    override val colorName: String get() {
        return name
    }

    override fun toColor(): Int {
        return color
    }

    override fun isDark(): Boolean {
        // The dark and luminance tests parse hex, not the color field, and parseColor throws on
        // malformed hex.
        return ColorHelper.isDark(RgbColor(android.graphics.Color.parseColor(hex)))
    }

    override fun getLuminance(): Double {
        return ColorHelper.getLuminance(RgbColor(android.graphics.Color.parseColor(hex)))
    }

    fun clone(): RalColor {
        return RalColor(color, name, code, hex, position)
    }
}
