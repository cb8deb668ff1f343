/*
 * Builds ColorViewModel for a ViewModelProvider and passes it the DataSource supplied by the
 * Delegates.instances delegate. Asking for a class that is neither ColorViewModel nor one of its
 * supertypes throws IllegalArgumentException.
 */
package pl.torvitec.colorharmony.ui.color

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ColorViewModelFactory(override val context: Context) : ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource by Delegates.instances<DataSource>()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ColorViewModel::class.java)) {
            // The unchecked cast holds because modelClass is ColorViewModel or a supertype of it.
            @Suppress("UNCHECKED_CAST")
            return ColorViewModel(dataSource) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
