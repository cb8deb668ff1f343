/*
 * Adds a single row holding a ViewPager2 carousel of a palette's images and hands the pages to
 * PreviewImageCarouselAdapter. Binding the row sets up the pager so that neighbouring pages can
 * peek in from the sides when there are several images.
 */
package pl.torvitec.colorharmony.ui.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.media.services.MediaService
import kotlin.math.roundToInt

class PreviewImagesAdapter(
    private val mediaService: MediaService,
    private val palette: PaletteDto
) : RecyclerView.Adapter<PreviewImagesAdapter.PreviewImageViewHolder>() {

    /**
     * Assigned in onCreateViewHolder before first use; reading it earlier throws.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewImageViewHolder {
        context = parent.context
        return PreviewImageViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.recycler_item_color_sample_preview_images_carousel, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PreviewImageViewHolder, position: Int) {
        // Turning off clipping lets pages draw into the side padding, and an offscreen limit of 3
        // keeps neighbours laid out while swiping.
        holder.viewPager.clipChildren = false
        holder.viewPager.clipToPadding = false
        holder.viewPager.offscreenPageLimit = 3

        if (palette.images.size > 1) {
            val padding = BitmapUtils.dpToPx(holder.viewPager.context, 24f).roundToInt()
            with(holder.viewPager) {
                setPadding(padding, 0, padding, 0)
                val parent = this.parent as ConstraintLayout
                with(parent.layoutParams as ViewGroup.MarginLayoutParams) {
                    // The bottom margin is -(padding*2*9/16): for example, 24dp at density 2 is
                    // 48px, so 96px of total side padding scaled by 9/16 gives a -54px margin.
                    setMargins(0, 0, 0, (-(padding) * 2 * 9 / 16f).roundToInt())
                    parent.layoutParams = this
                }
            }
        } else {
            holder.viewPager.setPadding(0, 0, 0, 0)
        }

        // ViewPager2's first child is its internal RecyclerView; the cast depends on that, and
        // overscroll glow is turned off on it.
        val child = (holder.viewPager.getChildAt(0) as RecyclerView)
        child.overScrollMode = View.OVER_SCROLL_NEVER
        holder.viewPager.adapter = PreviewImageCarouselAdapter(mediaService, palette.images)
    }

    override fun getItemCount(): Int {
        // Gives one row only for ADVANCED palettes with at least one image; otherwise the row is
        // absent and onBindViewHolder never runs.
        return if (palette.type == PaletteType.ADVANCED && palette.images.size > 0) 1 else 0
    }

    class PreviewImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewPager: ViewPager2 = itemView.findViewById(R.id.view_pager)
    }

}
