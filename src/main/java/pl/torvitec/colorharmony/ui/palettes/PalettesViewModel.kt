/*
 * A palette list view model whose palettes come directly from the data source's shared live
 * results.
 */
package pl.torvitec.colorharmony.ui.palettes

import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.LiveRealmResults
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.ui.common.viewmodels.PaletteListViewModel
import pl.torvitec.media.services.MediaService

class PalettesViewModel(dataSource: DataSource, mediaService: MediaService) :
    PaletteListViewModel(dataSource, mediaService) {

    override var palettesLiveData: LiveRealmResults<Palette> = dataSource.palettesLiveData
        protected set

    /**
     * Replaces the reference, so observers still attached to the previous object keep watching it.
     */
    override fun refresh() {
        palettesLiveData = dataSource.palettesLiveData
    }
}
