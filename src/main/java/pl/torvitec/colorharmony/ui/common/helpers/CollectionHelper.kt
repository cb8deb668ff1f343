/*
 * Builds the dialogs for managing a collection: a delete confirmation and a rename dialog with a
 * text field. The rename dialog prefills the current name and disables its confirm button while
 * the field is empty. It hides the keyboard when the IME Done action fires, on cancel and on
 * dismiss. Both functions live in the companion, need a UI context and show their dialog
 * immediately.
 */
package pl.torvitec.colorharmony.ui.common.helpers

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.utils.UiUtils

class CollectionHelper {
    companion object {

        /**
         * The dialog cannot be cancelled, so it closes only through its buttons: cancel does
         * nothing and OK runs deleteCallback.
         */
        fun showDeleteConfirmation(
            context: Context,
            name: String,
            deleteCallback: () -> Unit
        ) {

            MaterialAlertDialogBuilder(context)
                .setTitle(name)
                .setCancelable(false)
                .setMessage(R.string.remove_collection)
                .setNegativeButton(android.R.string.cancel, { _, _ -> })
                .setPositiveButton(android.R.string.ok, { _, _ -> deleteCallback() })
                .show()
        }

        /**
         * Returns the inflated text field so callers can still read or focus it after the dialog
         * is shown. renameCallback gets the field text exactly as typed, without trimming.
         */
        fun showRenameDialog(
            activity: Activity,
            currentName: String,
            title: String,
            positiveButtonText: String,
            renameCallback: (String) -> Unit,
            dismissCallback: () -> Unit
        ): EditText {
            lateinit var collectionName: EditText
            lateinit var collectionNameLayout: TextInputLayout

            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val rootView = inflater.inflate(R.layout.modal_collection_rename, null)

            collectionName = rootView.findViewById(R.id.collection_name)
            collectionNameLayout = rootView.findViewById(R.id.collection_name_layout)

            collectionName.setText(currentName)

            collectionName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId and EditorInfo.IME_MASK_ACTION == EditorInfo.IME_ACTION_DONE) {
                    UiUtils.hideKeyboard(activity, hideImmediately = true)
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                false
            }

            // Shared by the cancel button and the dismiss listener so dismissCallback runs at most
            // once. Without it, cancel would call it twice, because cancel also dismisses the
            // dialog. Confirming also dismisses, so dismissCallback runs after renameCallback too.
            var dismissHandled = false
            val alert = AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(rootView)
                .setPositiveButton(positiveButtonText, { _, _ -> renameCallback(collectionName.text.toString()) })
                .setNegativeButton(activity.getString(R.string.cancel), { _, _ ->
                    UiUtils.hideKeyboard(activity, hideImmediately = true)
                    if (!dismissHandled) { dismissHandled = true; dismissCallback() }
                })
                .setOnDismissListener {
                    UiUtils.hideKeyboard(activity, hideImmediately = true)
                    if (!dismissHandled) { dismissHandled = true; dismissCallback() }
                }
                .create()


            collectionName.requestFocus()

            // Added after the prefill, so setText does not trigger it before the dialog and its
            // buttons exist.
            collectionName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (collectionName.text.toString().isEmpty()) {
                        collectionNameLayout.error = activity.getString(R.string.collection_name_empty_error)
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                    } else {
                        collectionNameLayout.error = null
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // Asks for the soft keyboard to open with the dialog. If the window is null, this step
            // is skipped.
            alert.window?.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            alert.show()
            // Set after show, once the buttons exist. An empty current name starts with confirm
            // disabled, the same rule the watcher applies.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = currentName.isNotEmpty()
            return collectionName
        }
    }
}
