/*
 * Builds FavouritesViewModel for the view-model provider, taking its data source and media service
 * from Delegates.instances() with this factory's context.
 */
package pl.torvitec.colorharmony.ui.favourites

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.media.services.MediaService

class FavouritesViewModelFactory(override val context: Context): ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()
    private val mediaService: MediaService by Delegates.instances()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself; any
        // other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(FavouritesViewModel::class.java))
            return FavouritesViewModel(dataSource, mediaService) as T
        throw IllegalArgumentException("Unknown ViewModel class")

    }
}
