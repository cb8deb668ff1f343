/*
 * Minimal color contract: a packed int, hex text, luminance and a dark test.
 */
package pl.torvitec.colorharmony.colors.domain

interface BasicColor {
    fun toColor(): Int
    val hex: String
    fun getLuminance(): Double
    fun isDark(): Boolean
}
