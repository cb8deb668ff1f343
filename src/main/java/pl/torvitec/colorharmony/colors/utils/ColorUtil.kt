/*
 * Picks a readable foreground colour for a given colour, and outlines swatches that would vanish
 * against the background. Every contrast overload resolves the two default colour resources
 * through the context and hands them to ColorHelper, which chooses between them. The id variant
 * maps the chosen colour back to its resource by list position. The darkness and lightness checks
 * use HSV values rounded to whole percent.
 */
package pl.torvitec.colorharmony.colors.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import kotlin.math.roundToInt
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.RgbColor
import pl.torvitec.colorharmony.colors.helpers.ColorHelper

class ColorUtil {
    companion object {
        /**
         * Order matters. getMostContrastColorId indexes this list with a position found in
         * getDefaultColors, which keeps the same order. If both resources resolve to the same
         * colour, indexOf returns the first.
         */
        private val defaultColorsIds = listOf(
            R.color.text_color,
            R.color.background
        )

        fun getMostContrastColor(context: Context, basicColor: RgbColor): Int =
            ColorHelper.getMostContrastColor(basicColor, getDefaultColors(context))

        fun getMostContrastColor(context: Context, basicColorInt: Int): Int =
            ColorHelper.getMostContrastColor(RgbColor(basicColorInt), getDefaultColors(context))

        fun getMostContrastColor(context: Context, basicColorString: String): Int =
            ColorHelper.getMostContrastColor(RgbColor(basicColorString), getDefaultColors(context))

        /** For the older Java screens, which pass the RGB of the older colors module. */
        @JvmStatic
        fun getMostContrastColor(context: Context, basicColor: pl.torvitec.colors.domain.RgbColor): Int =
            getMostContrastColor(context, basicColor.toColor())

        /** The colour resource of the default colour that [getMostContrastColor] picks. */
        @JvmStatic
        fun getMostContrastColorId(context: Context, basicColor: pl.torvitec.colors.domain.RgbColor): Int =
            defaultColorsIds[getDefaultColors(context).indexOf(getMostContrastColor(context, basicColor))]

        /**
         * Resolved again on every call from the given context, so the values follow that context's
         * resources, including its night mode.
         */
        private fun getDefaultColors(context: Context) = defaultColorsIds.map { ContextCompat.getColor(context, it) }

        fun isColorVeryDark(color: Color): Boolean {
            // For example, v = 0.204 rounds to 20 and counts as very dark, while 0.206 rounds to
            // 21 and does not.
            return Math.round(color.hsv.v * 100) <= 20
        }

        fun isColorVeryLight(color: Color): Boolean {
            val hsv = color.hsv
            // Both limits must hold. s = 0.10 with v = 0.95 qualifies, but s = 0.11 rounds to 11
            // and fails.
            return (hsv.s * 100).roundToInt() <= 10 && (hsv.v * 100).roundToInt() >= 95
        }

        // Outlines colors that would blend into the current day/night background
        fun addBorder(resources: Resources, colorView: MaterialCardView, color: Color) {
            // Keeps only the night bits of uiMode. An undefined night mode matches neither branch,
            // so it gets no border.
            val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

            when {
                isColorVeryLight(color) && Configuration.UI_MODE_NIGHT_NO == currentNightMode -> {
                    colorView.strokeWidth = 2
                    colorView.strokeColor = android.graphics.Color.BLACK
                }

                isColorVeryDark(color) && Configuration.UI_MODE_NIGHT_YES == currentNightMode -> {
                    colorView.strokeWidth = 2
                    colorView.strokeColor = android.graphics.Color.WHITE
                }

                else -> {
                    // Clears any stroke left on the same view by an earlier call.
                    colorView.strokeWidth = 0
                }
            }
        }
    }
}
