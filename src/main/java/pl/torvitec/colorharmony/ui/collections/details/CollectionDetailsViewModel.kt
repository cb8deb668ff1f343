/*
 * Backs the collection details screen by passing favourite toggles, removals, renames and
 * deletions straight to the data source; deleting a palette also clears its preview media through
 * the media service.
 */
package pl.torvitec.colorharmony.ui.collections.details

import android.content.Context
import androidx.lifecycle.ViewModel
import java.util.UUID
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.media.services.MediaService

class CollectionDetailsViewModel(val dataSource: DataSource, val mediaService: MediaService) : ViewModel() {

    fun getCollectionForId(id: UUID): Collection? = dataSource.getCollectionForId(id)

    fun toggleFavourite(paletteId: UUID) {
        dataSource.togglePaletteFavourite(paletteId)
    }

    fun removePaletteFromCollection(paletteId: UUID, collectionId: UUID) {
        dataSource.removePaletteFromCollection(paletteId, collectionId)
    }

    fun removeCollection(collectionId: UUID) = dataSource.removeCollection(collectionId)

    fun renameCollection(collectionId: UUID, name: String) = dataSource.renameCollection(collectionId,name)

    /**
     * Each image's preview is removed under the key "palettePreview_" plus that image's id, and
     * only then is the palette itself removed; an unknown id skips the media step but still calls
     * removePalette.
     */
    fun deletePalette(context: Context, paletteId: UUID) {
        dataSource.getPaletteForId(paletteId)?.let {
            it.images.forEach { image ->
                mediaService.removeMedia("palettePreview_${image.id}") }
        }
        dataSource.removePalette(paletteId)
    }

    /**
     * Compares counts only: 5 loaded palettes and 5 in the collection gives true, and it is also
     * true when both sizes are null.
     */
    fun containsAllExistingPalettes(collectionId: UUID): Boolean {
        val palettesSize = dataSource.palettesLiveData?.value?.size
        val collectionPalettesSize = getCollectionForId(collectionId)?.palettes?.size
        return palettesSize == collectionPalettesSize
    }

}
