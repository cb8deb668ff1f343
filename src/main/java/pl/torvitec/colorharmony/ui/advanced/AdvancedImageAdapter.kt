/*
 * Shows one image per entry of the view model's current images, taking the bitmap from the media
 * service under the key "palettePreview_<id>" and otherwise decoding the resized file path stored
 * for that id. Clicks and long clicks pass the bound position to the callbacks. The first and last
 * items get a doubled outer margin. The image and roundedView fields are shared by every holder
 * and are reassigned on each create and bind.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.views.RoundedView
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.media.services.MediaService

class AdvancedImageAdapter(
        private val activity: AdvancedActivity,
        private val advancedViewModel: AdvancedViewModel,
        private val onClick: (index: Int) -> Unit,
        private val onLongClick: (index: Int) -> Boolean
) : RecyclerView.Adapter<AdvancedImageAdapter.AdvancedImageViewHolder>(), AndroidContextAware {

    private val mediaService: MediaService by Delegates.instances()

    /**
     * Holds the views of whichever item was inflated or bound last, not of any particular holder.
     */
    private lateinit var image: ImageView
    private lateinit var roundedView: RoundedView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvancedImageViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_advanced_image, parent, false)

        image = itemView.findViewById(R.id.image)
        // Requires the layout to place the image directly inside a RoundedView; any other parent
        // makes this cast throw.
        roundedView = image.parent as RoundedView

        return AdvancedImageViewHolder(itemView)
    }

    /**
     * A null image list counts as zero items.
     */
    override fun getItemCount(): Int = advancedViewModel.currentImages.value?.size ?: 0

    override fun onBindViewHolder(holder: AdvancedImageViewHolder, position: Int) {
        // If the list is null, nothing is set and the recycled holder keeps its previous image and
        // margins.
        val advancedImageDto = advancedViewModel.currentImages.value?.get(position)
        if (advancedImageDto != null) {
            // Use the views of the holder being bound, not of the last created one
            image = holder.itemView.findViewById(R.id.image)
            roundedView = image.parent as RoundedView
            val id = advancedImageDto.id
            // If neither source gives a bitmap, setImageBitmap receives null and the image is
            // cleared.
            val bitmap = mediaService.getMedia("palettePreview_$id") as Bitmap? ?: BitmapFactory.decodeFile(advancedViewModel.resizedBitmaps.value?.get(id))

            image.setImageBitmap(bitmap)
            // The position is captured at bind time, so the callbacks receive the index the item
            // had when last bound.
            image.setOnClickListener {
                onClick(position)
            }
            image.setOnLongClickListener {
                onLongClick(position)
            }
            val layoutParams = roundedView.layoutParams as ConstraintLayout.LayoutParams
            // 5 dp converted to pixels; at a density of 2 this gives 10 px, and the outer edge of
            // the first and last items gets 20 px.
            val margin = BitmapUtils.dpToPx(activity, 5F).toInt()
            // With a single item, position 0 is also itemCount - 1 and the first branch wins,
            // giving start 2x and end 1x.
            when (position) {
                0 -> {
                    layoutParams.marginStart = margin * 2
                    layoutParams.marginEnd = margin
                }
                itemCount - 1 -> {
                    layoutParams.marginStart = margin
                    layoutParams.marginEnd = margin * 2
                }
                else -> {
                    layoutParams.marginStart = margin
                    layoutParams.marginEnd = margin
                }
            }
            // Setting the params back is what applies the changed margins.
            roundedView.layoutParams = layoutParams
        }
    }

    class AdvancedImageViewHolder(itemView: View) : ViewHolder(itemView) {
        private var dummy: String = "dummy"

        fun updateDummy(text: String) {
            dummy = text
        }
    }

    override val context get() = activity as Context
}
