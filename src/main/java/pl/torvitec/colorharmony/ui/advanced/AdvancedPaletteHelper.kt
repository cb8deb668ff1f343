/*
 * Builds and shows a modal dialog for renaming a color, from a companion object so no instance is
 * needed. It inflates a layout holding one text field and prefills it with currentName. The
 * keyboard is hidden on the IME done action, on cancel and on dismiss. The typed name reaches the
 * caller only through renameCallback when the positive button is pressed, while dismissCallback
 * runs whenever the dialog closes. The field is returned so the caller keeps access to it after
 * the dialog is shown.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.utils.UiUtils

/**
 * Class for logic related with palettes that can be reused between activities.
 */
class AdvancedPaletteHelper {
    companion object {

        /**
         * Displays dialog allowing user to rename color.
         *
         * @param activity parent activity
         * @param renameCallback callback being fired when accepting new name
         * @param dismissCallback callback being fired when closing dialog window
         */
        fun showRenameDialog(
            activity: Activity,
            currentName: String,
            positiveButtonText: String,
            renameCallback: (name: String) -> Unit,
            dismissCallback: () -> Unit
        ): EditText {
            val layoutInflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The root is null because the dialog supplies its own container, so layout params on
            // the XML root are not applied.
            val view = layoutInflater.inflate(R.layout.modal_color_rename, null)

            val input = view.findViewById<EditText>(R.id.color_name)
            input.setText(currentName)
            // Masking with IME_MASK_ACTION drops the flag bits, so only the action value is
            // compared with IME_ACTION_DONE.
            input.setOnEditorActionListener { _, actionId, _ ->
                if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    UiUtils.hideKeyboard(activity, true)
                }
                // Returning false lets the default editor action run after the keyboard is hidden.
                false
            }
            val dialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.color_name))
                .setView(view)
                .setPositiveButton(positiveButtonText) { _, _ ->
                    renameCallback(input.text.toString())
                }
                .setNegativeButton(activity.getString(R.string.cancel)) { _, _ ->
                    UiUtils.hideKeyboard(activity, true)
                }
                .setOnDismissListener {
                    // The dismiss listener also fires when either button closes the dialog, so the
                    // keyboard is hidden on every exit path.
                    UiUtils.hideKeyboard(activity, true)
                    dismissCallback()
                }
                .create()
            // Focus and the ALWAYS_VISIBLE soft input mode are set before show, so the keyboard
            // opens together with the dialog.
            input.requestFocus()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            dialog.show()
            return input
        }
    }
}
