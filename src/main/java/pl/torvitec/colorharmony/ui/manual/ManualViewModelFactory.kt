/*
 * Builds ManualViewModel for ViewModelProvider, passing in the DataSource from the
 * Delegates.instances property delegate and the selected index given at construction; any other
 * requested class is rejected with IllegalArgumentException.
 */
package pl.torvitec.colorharmony.ui.manual

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ManualViewModelFactory(override val context: Context, private val selectedColor: Int) :
    ViewModelProvider.Factory,
    AndroidContextAware {
    private val dataSource by Delegates.instances<DataSource>()
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each create call makes a new view model that starts from the same selected index.
        if (modelClass.isAssignableFrom(ManualViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ManualViewModel(dataSource, selectedColor) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
