/*
 * Base for palette list screens: subclasses supply the palette results and refresh, while favorite
 * toggling and deletion go to the DataSource.
 */
package pl.torvitec.colorharmony.ui.common.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import java.util.UUID
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.LiveRealmResults
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.media.services.MediaService

abstract class PaletteListViewModel(val dataSource: DataSource, val mediaService: MediaService): ViewModel() {
    abstract fun refresh()
    abstract var palettesLiveData: LiveRealmResults<Palette>
        protected set

    fun toggleFavourite(paletteId: UUID) = dataSource.togglePaletteFavourite(paletteId)

    /**
     * Preview media for each image, keyed by image id, is removed first, while the palette can
     * still be read. A missing palette skips this step, but removal is still requested.
     */
    fun deletePalette(context: Context, paletteId: UUID) {
        dataSource.getPaletteForId(paletteId)?.images?.let { list ->
            list.forEach { image ->
                mediaService.removeMedia("palettePreview_${image.id}")
            }
        }
        dataSource.removePalette(paletteId)
    }
}
