/*
 * Shows at most one preview picture above a palette. A bitmap passed in takes precedence;
 * otherwise the picture stored under the palette's media key is loaded.
 */
package pl.torvitec.colorharmony.ui.preview

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.media.services.MediaService

/**
 * image defaults to null, in which case only stored media can fill the row.
 */
class PreviewImageAdapter(
    private val mediaService: MediaService,
    private val palette: PaletteDto,
    private val image: Bitmap? = null
) :
    RecyclerView.Adapter<PreviewImageAdapter.PreviewImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewImageViewHolder {
        return PreviewImageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_color_sample_preview_image, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PreviewImageViewHolder, position: Int) {
        if (image != null) {
            holder.imageView.setImageBitmap(image)
        } else {
            // Reached only when getItemCount found an IMAGE palette with stored media, since
            // without a bitmap that is the sole case giving one row.
            holder.imageView.setImageURI(mediaService.getMediaUri("palettePreview_${palette.id}"))
        }
    }


    override fun getItemCount(): Int {
        // Example: an IMAGE palette with no stored preview and no bitmap yields 0, so nothing is
        // shown; any bitmap yields 1 whatever the palette type.
        return if ((palette.type == PaletteType.IMAGE && mediaService.getMediaUri("palettePreview_${palette.id}") != null) || image != null) 1 else 0
    }

    class PreviewImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val imageCard: MaterialCardView = itemView.findViewById(R.id.image_card)
    }
}
