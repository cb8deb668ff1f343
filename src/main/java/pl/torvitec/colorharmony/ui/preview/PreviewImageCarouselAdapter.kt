/*
 * Backs a swipeable carousel with one page per palette image, each page loading the stored preview
 * whose media key is built from that image's id.
 */
package pl.torvitec.colorharmony.ui.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.ImageDto
import pl.torvitec.media.services.MediaService

/**
 * The list reference is kept and indexed by position, with no change notifications, so it must
 * stay unchanged while attached.
 */
class PreviewImageCarouselAdapter(
    private val mediaService: MediaService,
    private val images: List<ImageDto>
) :
    RecyclerView.Adapter<PreviewImageCarouselAdapter.CarouselItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselItemViewHolder {
        return CarouselItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_item_color_sample_preview_image_carousel_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CarouselItemViewHolder, position: Int) {
        // Same key prefix as the single palette preview, but with the image id in place of the
        // palette id.
        holder.imageView.setImageURI(mediaService.getMediaUri("palettePreview_${images[position].id}"))
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class CarouselItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
    }
}
