/*
 * Builds CollectionsViewModel with a DataSource obtained from Delegates.instances(). A request for
 * any class that CollectionsViewModel can't be assigned to fails with IllegalArgumentException.
 * The unchecked cast is therefore reached only when the new instance fits T.
 */
package pl.torvitec.colorharmony.ui.collections

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class CollectionsViewModelFactory(override val context: Context) : ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(CollectionsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        @Suppress("UNCHECKED_CAST")
        return CollectionsViewModel(dataSource) as T
    }
}
