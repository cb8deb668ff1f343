package pl.torvitec.colorharmony.ui.common.utils

import android.content.Context

object SizeUtils {

    /**
     * How many columns of columnWidthDp fit across the screen less marginDp; at least one.
     */
    @JvmStatic
    fun calculateNoOfColumns(context: Context, columnWidthDp: Float, marginDp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return maxOf(1, ((screenWidthDp - marginDp) / columnWidthDp).toInt())
    }
}
