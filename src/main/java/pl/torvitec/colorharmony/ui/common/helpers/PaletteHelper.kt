/*
 * Shows two palette confirmation dialogs that cannot be cancelled, so each closes only through its
 * buttons and reports the choice to the given callbacks. One confirms deleting a palette; the
 * other confirms abandoning edits.
 */
package pl.torvitec.colorharmony.ui.common.helpers

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.torvitec.colorharmony.R

class PaletteHelper {
    companion object {

        /**
         * Both choices report back: OK runs deleteCallback and cancel runs cancelCallback.
         */
        fun showDeleteConfirmation(
            context: Context,
            name: String,
            deleteCallback: () -> Unit,
            cancelCallback: () -> Unit
        ) {

            MaterialAlertDialogBuilder(context)
                .setTitle(name)
                .setMessage(R.string.remove_palette)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, { _, _ -> deleteCallback() })
                .setNegativeButton(android.R.string.cancel, { _, _ -> cancelCallback() })
                .show()
        }

        /**
         * The reject button runs rejectCallback. Cancel only closes the dialog and leaves editing
         * as it was.
         */
        fun showCancelConfirmation(
            context: Context,
            rejectCallback: () -> Unit
        ) {

            MaterialAlertDialogBuilder(context)
                .setMessage(R.string.cancel_editing_palette)
                .setCancelable(false)
                .setPositiveButton(R.string.reject, { _, _ -> rejectCallback() })
                .setNegativeButton(android.R.string.cancel, { _, _ -> })
                .show()
        }
    }
}
