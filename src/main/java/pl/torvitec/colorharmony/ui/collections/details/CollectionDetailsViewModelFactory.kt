/*
 * Creates CollectionDetailsViewModel for ViewModelProvider, passing in the DataSource and
 * MediaService that are obtained through Delegates.instances().
 */
package pl.torvitec.colorharmony.ui.collections.details

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.media.services.MediaService

class CollectionDetailsViewModelFactory(override val context: Context) : ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource : DataSource by Delegates.instances()
    private val mediaService : MediaService by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel; any class outside that chain
        // raises IllegalArgumentException.
        if (!modelClass.isAssignableFrom(CollectionDetailsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        // The unchecked cast to T holds because the check above admits only
        // CollectionDetailsViewModel or one of its supertypes.
        return CollectionDetailsViewModel(dataSource, mediaService) as T
    }
}
