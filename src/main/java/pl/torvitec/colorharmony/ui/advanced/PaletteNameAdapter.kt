/*
 * A single-row RecyclerView adapter that shows the edited palette name at the top of the Advanced
 * screen. All setup happens in onCreateViewHolder, which stores the field in paletteName and seeds
 * it from the view model's currentName. It keeps the field in sync by observing currentName with
 * the activity as lifecycle owner. Each focus change passes the field's current text and focus
 * state to onFocusChange, and binding does nothing.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.utils.UiUtils

/**
 * Adapter displaying name of edited palette.
 * Added to the top of Advanced screen.
 *
 */
class PaletteNameAdapter(
    private val activity: AdvancedActivity,
    private val advancedViewModel: AdvancedViewModel,
    private val onFocusChange: (name: String, isFocused: Boolean) -> Unit
) : RecyclerView.Adapter<PaletteNameAdapter.PaletteNameViewHolder>() {


    /**
     * This is assigned only in onCreateViewHolder, and reading it before a holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paletteName: EditText

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaletteNameViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_item_palette_name, parent, false)

        paletteName = view.findViewById(R.id.palette_name)
        // A null name is shown as empty text.
        paletteName.setText(advancedViewModel.currentName.value ?: "")
        // The callback fires both on gaining and on losing focus, and the flag tells the two cases
        // apart.
        paletteName.setOnFocusChangeListener { v, hasFocus ->
            onFocusChange((v as EditText).text.toString(), hasFocus)
        }
        paletteName.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                UiUtils.hideKeyboard(activity, true)
            }
            false
        }
        // The observer is tied to the activity's lifecycle, and null values leave the text
        // unchanged.
        advancedViewModel.currentName.observe(activity) {
            it?.let { paletteName.setText(it) }
        }
        return PaletteNameViewHolder(view)
    }

    /**
     * Exactly one row is always shown, whatever the view model holds.
     */
    override fun getItemCount() = 1

    override fun onBindViewHolder(holder: PaletteNameViewHolder, position: Int) {
    }

    class PaletteNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var dummy: String = "dummy"

        fun updateDummy(text: String) {
            this.dummy = text
        }
    }
}
