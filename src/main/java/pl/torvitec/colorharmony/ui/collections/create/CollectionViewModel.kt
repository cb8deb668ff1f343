/*
 * Backs the screen that builds or edits a collection: it reads palettes and collections from the
 * data source, writes new or updated collections back, and keeps the picked palette ids in an
 * array that selectedPalettes turns into Palette objects on each read.
 */
package pl.torvitec.colorharmony.ui.collections.create

import androidx.lifecycle.ViewModel
import java.util.UUID
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.Palette

class CollectionViewModel(val dataSource: DataSource) : ViewModel() {

    val palettesLiveData = dataSource.palettesLiveData

    var selectedPalettesIds = arrayOf<UUID>()

    /**
     * Returns an empty list when the collection is null or no palette list has loaded yet;
     * otherwise it keeps the loaded palettes that are not equal to any palette already in the
     * collection.
     */
    fun getNotAddedPalettes(collection: Collection?) = collection?.run {
        palettesLiveData?.value?.filter { !collection.palettes.contains(it) } ?: listOf()
    } ?: listOf()

    /**
     * Rebuilt on every read; each stored id must resolve through getPaletteForId, because a null
     * result makes the !! throw.
     */
    val selectedPalettes: MutableList<Palette> get() = selectedPalettesIds.map { dataSource.getPaletteForId(it)!! }.toMutableList()

    fun addCollection(collection: Collection) = dataSource.addCollection(collection)

    fun updateCollection(collection: Collection) = dataSource.updateCollection(collection)

    fun getCollectionForId(id: UUID): Collection? = dataSource.getCollectionForId(id)

    /**
     * Keeps the ids unique: selecting an id that is already there, or deselecting one that is
     * absent, changes nothing.
     */
    fun changePaletteSelection(id: UUID, selected: Boolean) {
        if (selected && !selectedPalettesIds.contains(id))
            selectedPalettesIds += id
        else if (!selected && selectedPalettesIds.contains(id)) {
            removePaletteId(id)
        }
    }

    private fun removePaletteId(id: UUID) {
        if (selectedPalettesIds.contains(id)) {
            selectedPalettesIds = selectedPalettesIds
                    .filterNot {
                        id == it
                    }.toTypedArray()
        }
    }
}
