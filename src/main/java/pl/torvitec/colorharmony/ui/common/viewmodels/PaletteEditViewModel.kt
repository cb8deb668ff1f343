/*
 * Holds the selected color as observable state and passes palette reads and writes straight to the
 * DataSource without adding logic.
 */
package pl.torvitec.colorharmony.ui.common.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.Palette

open class PaletteEditViewModel(
    private val dataSource: DataSource,
    selectedColor: Int
) : ViewModel() {
    /**
     * This is a var, so replacing the LiveData object leaves observers of the old one without
     * updates.
     */
    var selectedColor: MutableLiveData<Int> = MutableLiveData(selectedColor)

    fun getPaletteForId(id: UUID): Palette? = dataSource.getPaletteForId(id)
    fun addPalette(palette: Palette): UUID = dataSource.addPalette(palette)
    fun updatePalette(palette: Palette) { dataSource.updatePalette(palette) }
    fun addPaletteToCollection(paletteId: UUID, collectionId: UUID) = dataSource.addPaletteToCollection(paletteId, collectionId)
}
