/*
 * Shows palettes as rows with a name, a checkbox and a horizontal strip of color samples, and
 * reports each checkbox change to the caller as the palette id plus the checked state. The adapter
 * inflates a row and hands the caller's callback to each view holder. Binding stores the current
 * palette, sets the checkbox from its selected flag and fills a new sample adapter. Taps on the
 * row or on a sample toggle the checkbox, and the checkbox listener then makes the callback.
 */
package pl.torvitec.colorharmony.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.ui.collections.create.SelectablePalette
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class SelectablePalettesAdapter(
        private val context: Context,
        private val onSelectedPalette: (UUID, Boolean) -> Unit
) : ListAdapter<SelectablePalette, SelectablePalettesAdapter.SelectablePaletteViewHolder>(SelectablePaletteDiffCallback) {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the holder gets the
     * adapter's context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectablePaletteViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_palette, parent, false)
        return SelectablePaletteViewHolder(this.context, view, onSelectedPalette)
    }

    override fun onBindViewHolder(
            holder: SelectablePaletteViewHolder,
            position: Int
    ) {
        holder.bind(getItem(position), this.context)
    }

    class SelectablePaletteViewHolder(
            override val context: Context,
            itemView: View,
            val onSelectedPalette: (UUID, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(itemView), AndroidContextAware {
        private val paletteName: TextView = itemView.findViewById(R.id.palette_name)
        private val colorSamples: RecyclerView = itemView.findViewById(R.id.color_samples)
        private var favouriteIcon: ImageView = itemView.findViewById(R.id.favourite_icon)
        private var selected: CheckBox = itemView.findViewById(R.id.selected_checkbox)
        private val colorFactory: ColorFactory by Delegates.instances()
        /**
         * Set by bind and read by both listeners, so it always refers to the palette this recycled
         * row shows now.
         */
        var currentSelectablePalette: SelectablePalette? = null

        init {
            // A row tap only flips the checkbox, which sends the change through the checkbox
            // listener; taps before the first bind are ignored.
            itemView.setOnClickListener {
                if (this.currentSelectablePalette != null) {
                    selected.isChecked = !selected.isChecked
                }
            }
            // This listener stays installed, so when bind changes isChecked on a reused row it
            // also fires, reporting the newly bound palette's id with its stored selected value.
            selected.setOnCheckedChangeListener { _, isChecked ->
                this.onSelectedPalette(
                        this.currentSelectablePalette!!.palette.id,
                        isChecked
                )
            }
        }

        fun bind(selectablePalette: SelectablePalette, context: Context) {
            this.currentSelectablePalette = selectablePalette

            paletteName.text = selectablePalette.palette.name
            // Right padding is 20 dp, converted to pixels for this context.
            paletteName.setPadding(
                    0,
                    0,
                    BitmapUtils.dpToPx(context, 20f).toInt(),
                    0
            )

            // A new sample adapter is built on every bind; a tap on a sample calls the row's click
            // handler and so toggles the checkbox too.
            val colorSampleAdapter = ColorSamplePaletteListAdapter(
                    context,
                    { itemView.callOnClick() }
            )
            colorSamples.adapter = colorSampleAdapter
            colorSamples.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            selected.isChecked = selectablePalette.selected
            selected.visibility = View.VISIBLE
            // Visibility is reset on every bind because holders are reused: the checkbox is shown
            // and the favourite icon is hidden.
            favouriteIcon.visibility = View.INVISIBLE

            // For RAL palettes each stored hex is rebuilt through colorFactory and replaced by its
            // RAL hex, so the strip shows RAL colors; other modes show the stored hex values
            // unchanged.
            if (currentSelectablePalette!!.palette.modeEnum == Mode.RAL) {
                colorSampleAdapter.submitList(
                        currentSelectablePalette!!.palette.colors.map {
                            colorFactory.buildFromHex(it.color)
                        }.map {
                            it.ral.hex
                        })
            } else {
                colorSampleAdapter.submitList(
                        currentSelectablePalette!!.palette.colors.map { it.color }
                )
            }
        }
    }
}
