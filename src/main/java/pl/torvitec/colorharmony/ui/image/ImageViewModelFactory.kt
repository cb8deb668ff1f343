/*
 * Builds ImageViewModel for ViewModelProvider, passing in a DataSource supplied by the
 * Delegates.instances property delegate; any other requested class is rejected with
 * IllegalArgumentException.
 */
package pl.torvitec.colorharmony.ui.image

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ImageViewModelFactory(override val context: Context) :
    ViewModelProvider.Factory,
    AndroidContextAware {
    private val dataSource by Delegates.instances<DataSource>()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself,
        // because an ImageViewModel can be assigned to it.
        if (modelClass.isAssignableFrom(ImageViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ImageViewModel(dataSource) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
