/*
 * Blocks swiping at the pager level: it never takes touches from its pages and consumes none
 * itself.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages change only through setCurrentItem, never by swiping.
 */
class NonSwipeableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Returning false leaves the touch stream with the child views, such as sliders on a page.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Nothing is consumed here, so no drag starts and the event goes back to the parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
