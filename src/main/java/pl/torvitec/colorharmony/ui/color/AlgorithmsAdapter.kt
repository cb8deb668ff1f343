/*
 * Shows algorithm choices as rows with an icon and a name, and highlights the selected row with a
 * different background color. Lists arrive through submitList and are diffed with
 * AlgorithmDiffCallback. Each view holder remembers the item it last bound, so a tap reports that
 * item to the onClick callback given to the adapter.
 */
package pl.torvitec.colorharmony.ui.color

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R

class AlgorithmsAdapter(
    private val context: Context,
    private val onClick: (AlgorithmSelection) -> Unit
) : ListAdapter<AlgorithmSelection, AlgorithmsAdapter.AlgorithmViewHolder>(AlgorithmDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlgorithmViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_algorithm, parent, false)
        return AlgorithmViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: AlgorithmViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, context)
    }

    class AlgorithmViewHolder(itemView: View, onClick: (AlgorithmSelection) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Replaced on every bind, so a recycled holder reports the item it now shows, not one from
         * an earlier position. It stays null until the first bind, and until then taps do nothing.
         */
        private var currentAlgorithmSelection: AlgorithmSelection? = null

        val container: LinearLayout = itemView.findViewById(R.id.container)
        private val algorithmImage: ImageView = itemView.findViewById(R.id.algorithm_image)
        private val algorithmName: TextView = itemView.findViewById(R.id.algorithm_name)

        /**
         * The listener is registered once per holder, not once per bind, and it reads
         * currentAlgorithmSelection only at tap time.
         */
        init {
            itemView.setOnClickListener {
                currentAlgorithmSelection?.let { onClick(it) }
            }
        }

        fun bind(algorithmSelection: AlgorithmSelection, context: Context) {
            currentAlgorithmSelection = algorithmSelection
            algorithmImage.setImageResource(algorithmSelection.algorithm.drawableId)
            algorithmName.text = context.getString(algorithmSelection.algorithm.nameId)
            algorithmName.setTextColor(context.resources.getColor(R.color.text_color))
            // Both branches set a background, because a recycled view may still carry the
            // highlight from an item that was selected before.
            if (algorithmSelection.selected) {
                container.setBackgroundColor(
                    context.resources.getColor(R.color.selected_algorithm_background)
                )
            } else {
                container.setBackgroundColor(context.resources.getColor(R.color.background))
            }
        }
    }
}
