/*
 * Clips the frame's children to a rounded rectangle. The radius is read once at construction, and
 * the outline is rebuilt from the view's current width and height, so the rounding follows size
 * changes.
 */
package pl.torvitec.colorharmony.ui.common.views

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import pl.torvitec.colorharmony.R

/**
 * A frame whose content is clipped to rounded corners (R.dimen.corner_radius).
 */
class RoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val radius = resources.getDimension(R.dimen.corner_radius)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without clipToOutline, the outline would only shape shadows, and child content would
        // still draw into the corners.
        clipToOutline = true
    }
}
