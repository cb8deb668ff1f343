/*
 * Hosts a RalColorChooser view and keeps the requested color and listener in fields, since
 * setColor and setListener may run before the view exists. onCreateView hands the chooser the
 * stored listener and view model, sets up its views, then selects the stored color.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.ui.common.views.colorchooser.viewmodels.RalColorChooserViewModel
import pl.torvitec.colorharmony.ui.common.views.colorchooser.viewmodels.RalColorChooserViewModelFactory

class RalColorChooserFragment : ColorChooserFragment() {

    val ralColorChooserViewModel: RalColorChooserViewModel
            by viewModels { RalColorChooserViewModelFactory(requireContext()) }

    private var ralColorChooser: RalColorChooser? = null

    private var listener: ColorChooserListener? = null

    private var color: Color? = null

    private var initiated: Boolean = false

    override fun setColor(color: Color, callListeners: Boolean, currentMode: Mode) {
        // A color whose toColor() equals the stored one is ignored; otherwise it is stored and
        // selected if the view exists.
        val color = if (this.color == null || color.toColor() != this.color!!.toColor()) {
            this.color = color
            color
        } else return
        ralColorChooser?.apply {
            selectRalColor(color.ral, currentMode, callListeners, true, false)
        }
    }

    override fun setListener(listener: ColorChooserListener) {
        // Only stored here, so a listener set after onCreateView does not reach the current
        // chooser.
        this.listener = listener
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.fragment_color_chooser_ral, container, false) as FrameLayout
        ralColorChooser = root.getChildAt(0) as RalColorChooser

        ralColorChooser?.apply {
            this@RalColorChooserFragment.listener?.let { setListener(it) }
            setViewModel(this@RalColorChooserFragment.ralColorChooserViewModel)
            setupViews()
        }
        color?.let {
            // Restoring passes no mode and calls no listeners; the last flag is true only on the
            // first view creation.
            ralColorChooser?.selectRalColor(it.ral, null, false, false, !initiated)
        }
        initiated = true
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing means the next setColor is never skipped as a duplicate.
        color = null
    }
}
