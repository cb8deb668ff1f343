/*
 * Keeps a collection rename dialog open across activity recreation. The subclass sets the
 * visibility flag and the dialog's EditText. On save, the flag and the text are stored. On
 * restore, showRenameDialog opens the dialog again with the saved text.
 */
package pl.torvitec.colorharmony

import android.os.Bundle
import android.widget.EditText
import pl.torvitec.colorharmony.ui.common.activities.BasicActivity

abstract class BasicCollectionActivity : BasicActivity() {
    protected var isCollectionRenameVisible = false
    protected var collectionNameEditText: EditText? = null

    protected val COLLECTION_RENAME_VISIBLE = "COLLECTION_RENAME_VISIBLE"
    protected val COLLECTION_CURRENT_NAME = "COLLECTION_CURRENT_NAME"

    /**
     * Must open the dialog prefilled with currentName and return its EditText, which becomes
     * collectionNameEditText after a restore.
     */
    protected abstract fun showRenameDialog(currentName: String = ""): EditText?

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(COLLECTION_RENAME_VISIBLE, isCollectionRenameVisible)
        // The text is saved only while an EditText exists, and without it no dialog is restored.
        if (collectionNameEditText != null)
            outState.putString(COLLECTION_CURRENT_NAME, collectionNameEditText!!.text.toString())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Both the flag and the saved text are needed to reopen the dialog.
        if (savedInstanceState.getBoolean(COLLECTION_RENAME_VISIBLE) &&
            savedInstanceState.containsKey(COLLECTION_CURRENT_NAME)
        ) {
            val currentName = savedInstanceState.getString(COLLECTION_CURRENT_NAME)
            collectionNameEditText = showRenameDialog(currentName ?: "")
        }
    }
}
