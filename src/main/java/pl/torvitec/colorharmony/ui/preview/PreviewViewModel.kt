/*
 * Loads one palette by id, wrapping the stored record in a PaletteDto, and toggles its favourite
 * flag, both delegated straight to the DataSource.
 */
package pl.torvitec.colorharmony.ui.preview

import androidx.lifecycle.ViewModel
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.PaletteDto
import java.util.UUID

class PreviewViewModel(
    private val dataSource: DataSource,
) : ViewModel() {
    fun getPaletteForId(id: UUID): PaletteDto? {
        // A missing palette gives null rather than an error.
        return dataSource.getPaletteForId(id)?.let { PaletteDto(it) }
    }

    fun toggleFavourite(paletteId: UUID) {
        dataSource.togglePaletteFavourite(paletteId)
    }
}
