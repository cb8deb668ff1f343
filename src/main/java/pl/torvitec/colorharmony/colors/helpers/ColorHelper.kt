/*
 * Measures brightness and contrast of RgbColor values: a weighted luma decides isDark, while
 * WCAG-style contrast ratios built from linearized relative luminance pick the best-contrasting
 * candidate.
 */
package pl.torvitec.colorharmony.colors.helpers

import kotlin.math.pow

import pl.torvitec.colorharmony.colors.domain.RgbColor

class ColorHelper {
    companion object {
        fun isDark(rgbColor: RgbColor): Boolean {
            // Dark whenever luma is at most 0.75; e.g. mid gray 128 gives about 0.50 and counts as
            // dark, white gives 1.0 and does not.
            return 1 - getLuminance(rgbColor) >= 0.25
        }

        fun getLuminance(rgbColor: RgbColor): Double {
            return (0.299 * rgbColor.r + 0.587 * rgbColor.g + 0.114 * rgbColor.b) / 255
        }

        fun getMostContrastColor(basicColor: RgbColor, colors: List<Int>): Int {
            var maxContrastRatio = 0.0
            // Returns 0 for an empty list; on ties the earlier color stays, since only a strictly
            // greater ratio replaces it.
            var mostContrastColor = 0
            colors.forEach {
                val contrast = getContrastRatio(basicColor, RgbColor(it))
                if (contrast > maxContrastRatio) {
                    maxContrastRatio = contrast
                    mostContrastColor = it
                }
            }
            return mostContrastColor
        }

        fun getContrastRatio(color1: RgbColor, color2: RgbColor): Double {
            val luminance1 = getLuminanceW3(color1)
            val luminance2 = getLuminanceW3(color2)

            // Puts the lighter luminance on top so the ratio is at least 1.
            return if (luminance1 > luminance2) {
                calculateContrastRatio(luminance1, luminance2)
            } else {
                calculateContrastRatio(luminance2, luminance1)
            }
        }

        fun getLuminanceW3(rgbColor: RgbColor): Double {
            return 0.2126 * getHueValue(rgbColor.r) + 0.7152 * getHueValue(rgbColor.g) + 0.0722 * getHueValue(rgbColor.b)
        }

        fun getHueValue(rawValue: Int): Double {
            val value = rawValue / 255.0
            // Linearizes an sRGB channel: small values scale linearly, larger ones follow the 2.4
            // power curve.
            return if (value <= 0.03928) value / 12.92 else ((value + 0.055) / 1.055).pow(2.4)
        }

        fun calculateContrastRatio(luminance1: Double, luminance2: Double): Double {
            return (luminance1 + 0.05) / (luminance2 + 0.05)
        }
    }
}
