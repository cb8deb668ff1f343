package pl.torvitec.colorharmony.ui.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiUtils {

    /**
     * Hides the soft keyboard of the focused view. Unless hideImmediately, the keyboard is hidden
     * once the view's pending work has run.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity, hideImmediately: Boolean) {
        activity.currentFocus?.let { hideKeyboard(activity, it, hideImmediately) }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View, hideImmediately: Boolean) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (hideImmediately) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            view.post { inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0) }
        }
    }
}
