/*
 * Builds PalettesViewModel from a data source and media service resolved through
 * Delegates.instances().
 */
package pl.torvitec.colorharmony.ui.palettes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.media.services.MediaService

class PalettesViewModelFactory(override val context: Context) : ViewModelProvider.Factory,
    AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()
    private val mediaService: MediaService by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts PalettesViewModel or any supertype of it that is requested.
        if (modelClass.isAssignableFrom(PalettesViewModel::class.java)) {
            // This is an unchecked cast to T, which the isAssignableFrom check above covers.
            return PalettesViewModel(dataSource, mediaService) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
