/*
 * Holds hue, saturation and value as Android's colorToHSV produces them: hue in degrees, the other
 * two as 0–1 fractions.
 */
package pl.torvitec.colorharmony.colors.domain

import kotlin.math.roundToInt

class HsvColor {
    val h : Float
    val s : Float
    val v : Float

    constructor(h: Float, s: Float, v: Float) {
        this.h = h
        this.s = s
        this.v = v
    }

    constructor(color: Int) {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(color, hsv)
        this.h = hsv[0]
        this.s = hsv[1]
        this.v = hsv[2]
    }

    fun toColor() : Int {
        // HSVToColor returns a fully opaque color.
        return android.graphics.Color.HSVToColor(floatArrayOf(h, s, v))
    }

    fun getFormattedH() : Int {
        return h.roundToInt()
    }

    /**
     * Scales to a whole percent, so 0.456 becomes 46.
     */
    fun getFormattedS() : Int {
        return (s * 100).roundToInt()
    }

    fun getFormattedV() : Int {
        return (v * 100).roundToInt()
    }

    fun clone() : HsvColor {
        return HsvColor(h, s, v)
    }
}
