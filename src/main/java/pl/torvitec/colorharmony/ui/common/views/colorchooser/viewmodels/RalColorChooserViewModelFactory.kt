/*
 * Creates RalColorChooserViewModel for a ViewModelProvider, passing in a RalColorHelper obtained
 * through Delegates.instances().
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import pl.torvitec.colorharmony.colors.helpers.RalColorHelper
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class RalColorChooserViewModelFactory(override val context: Context) :
    ViewModelProvider.Factory, AndroidContextAware {

    private val ralColorHelper: RalColorHelper by Delegates.instances()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for ViewModel or any supertype, and those get
        // this view model too.
        if (modelClass.isAssignableFrom(RalColorChooserViewModel::class.java)) {
            return RalColorChooserViewModel(ralColorHelper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
