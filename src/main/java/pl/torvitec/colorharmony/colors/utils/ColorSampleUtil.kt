/*
 * Sizes colour swatches from the screen. A padding unit comes from the display size, a swatch is
 * five units, and the first and last swatch get an extra half unit.
 */
package pl.torvitec.colorharmony.colors.utils

import android.app.Activity
import android.util.DisplayMetrics
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils

class ColorSampleUtil {
    companion object {
        fun getColorSampleSize(activity: Activity): Float {
            // For example, a padding of 30 px gives a 150 px swatch.
            return getColorSamplePadding(activity) * 5
        }

        fun getColorSampleSizeWithPadding(activity: Activity, index: Int, lastIndex: Int): Float {
            return if (index == 0 || index == lastIndex) {
                getColorSampleSize(activity) + getColorSamplePadding(activity) * 1.5f
            } else {
                getColorSampleSize(activity) + getColorSamplePadding(activity)
            }
        }

        fun getColorSamplePadding(activity: Activity): Float {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Despite the variable name, this is the shorter screen side. A 1080x2340 px display
            // gives 1080 / 36 = 30 px, and the smaller of that and the 13 dp conversion is
            // returned.
            var maxScreenSide = Math.min(displayMetrics.heightPixels + 0, displayMetrics.widthPixels + 0).toFloat()
            maxScreenSide /= 36
            val minValue = BitmapUtils.dpToPx(activity, 13f)
            return Math.min(maxScreenSide, minValue)
        }
    }
}
