/*
 * Creates PreviewViewModel instances with the DataSource resolved for the given context, for use
 * with ViewModelProvider.
 */
package pl.torvitec.colorharmony.ui.preview

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class PreviewViewModelFactory(override val context: Context) :
    ViewModelProvider.Factory,
    AndroidContextAware {
    private val dataSource: DataSource by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts PreviewViewModel or any supertype of it, such as ViewModel
        // itself, before the unchecked cast.
        if (modelClass.isAssignableFrom(PreviewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PreviewViewModel(dataSource) as T
        }
        // Any other requested class fails here instead of returning a model.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
