/*
 * Holds a list of colors and a bitmap, both null until assigned.
 */
package pl.torvitec.colorharmony.ui.common.activities

import android.graphics.Bitmap
import pl.torvitec.colorharmony.colors.domain.Color

class DominantColorImage {
    var colors: List<Color>? = null
    var bitmap: Bitmap? = null
}
