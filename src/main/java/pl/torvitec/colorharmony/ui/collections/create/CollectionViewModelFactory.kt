/*
 * Creates CollectionViewModel for ViewModelProvider and hands it the DataSource obtained through
 * Delegates.instances().
 */
package pl.torvitec.colorharmony.ui.collections.create

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class CollectionViewModelFactory(override val context: Context) : ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself passes and
        // gets a CollectionViewModel.
        if (!modelClass.isAssignableFrom(CollectionViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        return CollectionViewModel(dataSource) as T
    }
}
