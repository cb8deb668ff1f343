/*
 * Shows colour groups, each row holding a title and a nested grid of colour samples. Each
 * RalGroupSelection is bound into a RalGroupViewHolder, which creates one ColorSamplesAdapter per
 * holder on its first bind and afterwards only feeds that adapter the group's colours. The onClick
 * passed in goes unchanged to every inner adapter, so a tap on any sample reports the tapped
 * RalColor to it.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.RalColor
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.utils.SizeUtils
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalGroupSelection

class ColorGroupsAdapter(private val context: Context, private val onClick: (color: RalColor) -> Unit) :

    ListAdapter<RalGroupSelection, ColorGroupsAdapter.RalGroupViewHolder>(RalGroupDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RalGroupViewHolder =
        RalGroupViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_item_ral_color_group,
                parent,
                false
            ),
            onClick
        )

    override fun onBindViewHolder(holder: RalGroupViewHolder, position: Int) {
        holder.bind(getItem(position), context)
    }

    /**
     * Ids equal positions, so if stable ids are enabled an id marks a slot, not a particular
     * group.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class RalGroupViewHolder(itemView: View, val onClick: (color: RalColor) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        private var currentRalGroup: RalGroupSelection? = null
        private val groupName: TextView = itemView.findViewById(R.id.group_name)
        private val colorSamples: RecyclerView = itemView.findViewById(R.id.color_samples)

        fun bind(ralGroup: RalGroupSelection, context: Context) {
            currentRalGroup = ralGroup
            groupName.text = ralGroup.name
            // The inner adapter and grid are set up once per holder. When a recycled holder is
            // rebound, the existing adapter gets a new list, because ListAdapter ignores a
            // submitList call that passes the list instance it already holds.
            if (colorSamples.adapter == null) {
                val adapter = ColorSamplesAdapter(context, onClick)
                adapter.setHasStableIds(true)
                colorSamples.adapter = adapter
                // The sample size from getDimension is in pixels; dividing it by density turns it
                // into dp before the column count is calculated, e.g. 96 px at density 2.0 gives
                // 48.
                colorSamples.layoutManager = GridLayoutManager(
                    context,
                    SizeUtils.calculateNoOfColumns(
                        context,
                        context.resources.getDimension(R.dimen.color_sample_full_size) / context.resources.displayMetrics.density,
                        BitmapUtils.getRawDimension(
                            context,
                            R.dimen.activity_horizontal_margin
                        )
                    )
                )
                // Turns off the item animations that the diff callback's never-equal answers would
                // otherwise start on every resubmission.
                colorSamples.itemAnimator = null
                adapter.submitList(ralGroup.colors)
            } else {
                // Submit a copy so the adapter receives a new list instance
                (colorSamples.adapter as ColorSamplesAdapter).submitList(ralGroup.colors.map { it })
            }
        }
    }
}
