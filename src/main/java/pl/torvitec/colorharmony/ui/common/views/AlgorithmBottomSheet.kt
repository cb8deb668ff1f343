package pl.torvitec.colorharmony.ui.common.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView

/**
 * A bottom sheet for choosing a harmony algorithm and, for the algorithms that use one, its angle.
 */
abstract class AlgorithmBottomSheet : ExpandedBottomSheet() {

    abstract val angleSlider: SliderView?

    /**
     * Sets the angle and shows or hides the angle row (visibility as in View.setVisibility).
     */
    fun updateAngleSlider(angle: Int, visibility: Int) {
        angleSlider?.setValue(angle)
        view?.findViewById<View>(R.id.angle_container)?.visibility = visibility
    }

    /**
     * Fades in the row of the newly chosen algorithm, then calls onEnd.
     */
    fun animateAlgorithmChange(previousAlgorithm: Int?, holder: RecyclerView.ViewHolder?, onEnd: () -> Unit) {
        val itemView = holder?.itemView
        if (itemView == null) {
            onEnd()
            return
        }
        itemView.alpha = 0.4f
        itemView.animate().alpha(1f).setDuration(ANIMATION_DURATION).withEndAction(onEnd).start()
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }
}
