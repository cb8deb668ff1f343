/*
 * Bottom sheet where the user picks how many colors to extract. The slider starts at the view
 * model's current quantity. Apply posts the slider value, raised to at least 1, back to the view
 * model and closes the sheet; Cancel only closes it.
 */
package pl.torvitec.colorharmony.ui.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.views.ExpandedBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView
import kotlin.math.max

class ModalBottomSheetImage(private val imageViewModel: ImageViewModel) : ExpandedBottomSheet() {

    companion object {
        const val TAG = "ModalBottomSheetImage"
    }

    /**
     * Set inside onCreateView; reading it before that view is inflated throws.
     */
    lateinit var quantitySlider: SliderView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.modal_bottom_sheet_activity_image, container, false).apply {
                findViewById<Button>(R.id.cancel_button).setOnClickListener { dialog?.dismiss() }

                quantitySlider = findViewById(R.id.quantity_slider)

                findViewById<Button>(R.id.apply_button).setOnClickListener {
                    // postValue delivers on the main thread later, so observers see the new count
                    // after the dismiss; a slider reading of 0 is stored as 1.
                    imageViewModel.currentColorsQuantity.postValue(
                        max(
                            1,
                            quantitySlider.value
                        )
                    )
                    dialog?.dismiss()
                }
            }

        // Runs after the inflate block has assigned the slider; the !! relies on the LiveData
        // holding a value, which ImageViewModel's initial 5 provides.
        quantitySlider.value = imageViewModel.currentColorsQuantity.value!!

        return view
    }
}
