/*
 * Stores CMYK as 0–1 fractions, built directly or from a packed color int, and converts back to an
 * opaque RGB int.
 */
package pl.torvitec.colorharmony.colors.domain

import kotlin.math.roundToInt

class CmykColor {
    var c : Double
    var m : Double
    var y : Double
    var k : Double

    constructor(c: Double, m: Double, y: Double, k: Double) {
        this.c = c
        this.m = m
        this.y = y
        this.k = k
    }

    /**
     * Alpha is ignored. For example, pure red (255, 0, 0) gives k = 0, c = 0, m = 1 and y = 1.
     */
    constructor(color: Int) {
        val r = android.graphics.Color.red(color)
        val g = android.graphics.Color.green(color)
        val b = android.graphics.Color.blue(color)
        val red = r / 255.0
        val green = g / 255.0
        val blue = b / 255.0
        k = 1 - maxOf(red, green, blue)
        c = ((1 - red) - k) / (1 - k)
        m = ((1 - green) - k) / (1 - k)
        y = ((1 - blue) - k) / (1 - k)

        // For black the maximum is 0, so k = 1 and each channel becomes 0/0 = NaN. These checks
        // turn that into 0.
        if (c.isNaN()) {
            c = 0.0
        }
        if (m.isNaN()) {
            m = 0.0
        }
        if (y.isNaN()) {
            y = 0.0
        }
    }

    fun toColor(): Int {
        // toInt truncates, so k = 0.5 with c = 0 gives 127, not 128.
        val r = ((1 - c) * 255 * (1 - k)).toInt()
        val g = ((1 - m) * 255 * (1 - k)).toInt()
        val b = ((1 - y) * 255 * (1 - k)).toInt()
        return android.graphics.Color.rgb(r, g, b)
    }

    fun clone(): CmykColor {
        return CmykColor(c, m, y, k)
    }

    /**
     * Converts a fraction to a whole percent, so 0.456 becomes 46.
     */
    fun getFormattedC() : Int {
        return (c * 100).roundToInt()
    }

    fun getFormattedM() : Int {
        return (m * 100).roundToInt()
    }

    fun getFormattedY() : Int {
        return (y * 100).roundToInt()
    }

    fun getFormattedK() : Int {
        return (k * 100).roundToInt()
    }
}
