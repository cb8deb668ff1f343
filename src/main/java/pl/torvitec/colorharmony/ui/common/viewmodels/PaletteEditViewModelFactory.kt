/*
 * Builds PaletteEditViewModel instances for a ViewModelProvider, giving each one the DataSource
 * from the delegated property and the color passed to the factory.
 */
package pl.torvitec.colorharmony.ui.common.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class PaletteEditViewModelFactory(override val context: Context, private val selectedColor: Int) :
    ViewModelProvider.Factory, AndroidContextAware {
    private val dataSource: DataSource by Delegates.instances()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes for PaletteEditViewModel or its supertypes. A subclass such as
        // AlgorithmViewModel fails the check and gets the exception.
        if (modelClass.isAssignableFrom(PaletteEditViewModel::class.java)) {
            return PaletteEditViewModel(dataSource, selectedColor) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
