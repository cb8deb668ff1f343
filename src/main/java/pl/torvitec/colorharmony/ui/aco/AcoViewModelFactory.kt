/*
 * Builds AcoViewModel, giving it the DataSource resolved through the Delegates.instances()
 * property on this context-aware factory.
 */
package pl.torvitec.colorharmony.ui.aco

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class AcoViewModelFactory(
    override val context: Context
) : ViewModelProvider.Factory, AndroidContextAware {

    private val dataSource: DataSource by Delegates.instances()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of AcoViewModel, for example a request for
        // ViewModel itself.
        if (modelClass.isAssignableFrom(AcoViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AcoViewModel(dataSource) as T
        }
        // Any other class throws here instead of returning null.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
