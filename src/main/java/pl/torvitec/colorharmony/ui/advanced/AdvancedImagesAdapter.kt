/*
 * Hosts a single row holding a horizontal list of images; that list's adapter is
 * AdvancedImageAdapter, which shares this adapter's view model and callbacks. Binding the row only
 * tells the inner adapter to reload everything, so changes to the images travel through this outer
 * adapter. There is no row only when the image list is present and empty.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R

class AdvancedImagesAdapter(
        private val activity: AdvancedActivity,
        private val advancedViewModel: AdvancedViewModel,
        private val onClick: (index: Int) -> Unit,
        private val onLongClick: (index: Int) -> Boolean
) : RecyclerView.Adapter<AdvancedImagesAdapter.AdvancedImagesViewHolder>() {

    /**
     * Set in onCreateViewHolder; onBindViewHolder needs that to have run first.
     */
    private lateinit var imagesRecyclerView: RecyclerView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvancedImagesViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_advanced_images, parent, false)

        imagesRecyclerView = itemView.findViewById(R.id.images)
        // Each created row gets a fresh inner adapter.
        imagesRecyclerView.adapter = AdvancedImageAdapter(activity, advancedViewModel, onClick, onLongClick)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Item prefetch is turned off for the inner list.
        layoutManager.isItemPrefetchEnabled = false
        imagesRecyclerView.layoutManager = layoutManager

        return AdvancedImagesViewHolder(itemView)
    }

    /**
     * A null list makes the comparison false, so it still gives one row. An empty list gives zero
     * rows.
     */
    override fun getItemCount(): Int = if (advancedViewModel.currentImages.value?.size == 0) 0 else 1

    override fun onBindViewHolder(holder: AdvancedImagesViewHolder, position: Int) {
        // Rebinding the outer row refreshes every inner image item.
        imagesRecyclerView.adapter?.notifyDataSetChanged()
    }

    class AdvancedImagesViewHolder(itemView: View) : ViewHolder(itemView) {
        private var dummy: String = "dummy"

        fun updateDummy(text: String) {
            dummy = text
        }
    }
}
