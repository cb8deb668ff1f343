/*
 * Bottom sheet that lets the user pick an algorithm from a horizontal list and set an angle with a
 * slider, writing both into the ColorViewModel handed in by newInstance. The view model's
 * algorithm list drives the adapter, and taps go back to it through selectAlgorithm. Slider moves
 * post each value to currentAngle. colorViewModel must be set before onCreateView runs, because
 * that method reads it.
 */
package pl.torvitec.colorharmony.ui.color

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.databinding.ModalBottomSheetActivityColorBinding
import pl.torvitec.colorharmony.ui.common.views.AlgorithmBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView

class ModalBottomSheetColor : AlgorithmBottomSheet() {

    private var binding: ModalBottomSheetActivityColorBinding? = null
    /**
     * Set only by newInstance; reading it before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var colorViewModel: ColorViewModel

    override val angleSlider get() = binding?.angleSlider

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ModalBottomSheetActivityColorBinding.inflate(inflater, container, false)
        val view =
            binding?.root ?: inflater.inflate(R.layout.modal_bottom_sheet_activity_color, container, false)
        val recycler = view.findViewById<RecyclerView>(R.id.algorithms)
        // The adapter is null when the fragment has no context; the list then gets no adapter, and
        // the observer below skips every update.
        val algorithmAdapter = context?.let {
            AlgorithmsAdapter(it) {
                selectAlgorithm(it)
            }
        }
        recycler.adapter = algorithmAdapter
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler.itemAnimator = object : DefaultItemAnimator() {
            override fun animateChange(
                oldHolder: RecyclerView.ViewHolder?,
                newHolder: RecyclerView.ViewHolder?,
                fromLeft: Int,
                fromTop: Int,
                toLeft: Int,
                toTop: Int
            ): Boolean {

                // Returning true tells RecyclerView that the change animation is still running.
                // When animateAlgorithmChange finishes, the callback dispatches finished for both
                // holders so RecyclerView can release them.
                animateAlgorithmChange(
                    colorViewModel.currentAlgorithm.value?.value,
                    newHolder
                ) {
                    oldHolder?.let {
                        dispatchAnimationFinished(it)
                    }
                    newHolder?.let {
                        dispatchAnimationFinished(it)
                    }
                }

                return true
            }
        }

        colorViewModel.algorithmsLiveData.observe(this, Observer {
            it?.let {
                if (algorithmAdapter != null) {
                    algorithmAdapter.submitList(it)
                    // After each new list, scrolls so that the selected algorithm is in view.
                    val selectedAlgorithm = it.firstOrNull { it.selected }
                    val index = if (selectedAlgorithm != null) it.indexOf(selectedAlgorithm) else -1
                    recycler.scrollToPosition(index)
                }
            }
        })

        view.findViewById<Button>(R.id.close_button).setOnClickListener { dialog?.dismiss() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The listener is attached on each resume. Every slider move posts its value to
        // currentAngle, and onValueApply does nothing.
        binding?.angleSlider?.let {
            it.setValueChangeListener(object : SliderView.OnValueChangeListener {
                override fun onValueChange(v: View, value: Int) {
                    colorViewModel.currentAngle.postValue(value)
                }

                override fun onValueApply(v: View, value: Int) {}
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Removes the dimming so the content behind the sheet stays fully visible while the sheet
        // is open.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun selectAlgorithm(algorithmSelection: AlgorithmSelection) {
        // Passes the stored angle for the tapped algorithm. angles must already hold a map,
        // because the !! throws when it is null.
        colorViewModel.selectAlgorithm(
            algorithmSelection,
            colorViewModel.angles.value!![algorithmSelection.algorithm]
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the view hierarchy is no longer held after the fragment is
        // destroyed.
        binding = null
    }

    companion object {
        const val TAG = "ModalBottomSheetColor"

        fun newInstance(colorViewModel: ColorViewModel): ModalBottomSheetColor {
            val fragment = ModalBottomSheetColor()
            fragment.colorViewModel = colorViewModel
            return fragment
        }
    }
}
