/*
 * Full color contract with RGB, HSV, CMYK and RAL views, plus cloning.
 */
package pl.torvitec.colorharmony.colors.domain

interface Color : BasicColor {
    val rgb : RgbColor
    val hsv : HsvColor
    val cmyk : CmykColor
    val ral : RalColor
    fun clone() : Color
}
