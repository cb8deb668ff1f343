package pl.torvitec.colorharmony.ui.advanced

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * Custom factory for Advanced screen ViewModel,
 * allowing to pass the selected color.
 *
 * @property context current context
 * @property selectedColor color that has been selected
 */
class AdvancedViewModelFactory(override val context: Context, private val selectedColor: Int) :
    ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that AdvancedViewModel can be assigned to gets an AdvancedViewModel
        // built with the selected color. Any other class throws.
        return if (modelClass.isAssignableFrom(AdvancedViewModel::class.java)) {
            // The cast is covered by the isAssignableFrom check above.
            @Suppress("UNCHECKED_CAST")
            AdvancedViewModel(dataSource, selectedColor) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
