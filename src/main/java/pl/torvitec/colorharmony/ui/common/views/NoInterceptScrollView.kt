/*
 * A NestedScrollView that never intercepts touches, so children receive the events and the scroll
 * view gets only those they leave.
 */
package pl.torvitec.colorharmony.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class NoInterceptScrollView(context: Context, attrs: AttributeSet?): NestedScrollView(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
