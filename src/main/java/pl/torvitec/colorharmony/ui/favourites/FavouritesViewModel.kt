/*
 * Feeds the shared palette-list view model with the data source's favourite palettes rather than
 * another palette query.
 */
package pl.torvitec.colorharmony.ui.favourites

import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.LiveRealmResults
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.ui.common.viewmodels.PaletteListViewModel
import pl.torvitec.media.services.MediaService

class FavouritesViewModel(
    dataSource: DataSource,
    mediaService: MediaService
) : PaletteListViewModel(dataSource, mediaService) {

    /**
     * The setter is protected, so only this class or subclasses can swap the live results.
     */
    override var palettesLiveData: LiveRealmResults<Palette> = dataSource.favouritePalettesLiveData
        protected set

    /**
     * Re-reads the favourites from the data source and replaces the held reference.
     */
    override fun refresh() {
        palettesLiveData = dataSource.favouritePalettesLiveData
    }
}
