/*
 * Wires a hex color field, its error layout and a paste button so that typed, blurred, confirmed
 * or pasted text goes to onSetColorFromHex. That callback signals a bad value by throwing; every
 * path catches it and shows the wrong_value error, while success disables the error. Blur and Done
 * apply the whole field text and call onUpdateHex on failure, the filter applies a value as soon
 * as typing completes six digits, and paste applies the first clipboard item without a leading
 * '#'.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputLayout
import pl.torvitec.colorharmony.R

class HexHelper {
    companion object {
        fun setupHexListeners(
            context: Context,
            hexEditText: EditText,
            hexInputLayout: TextInputLayout,
            hexPasteButton: ImageButton,
            onSetColorFromHex: (String) -> Unit,
            onUpdateHex: () -> Unit,
            onClearHexFocus: () -> Unit
        ) {
            // Appends the filter after the existing ones instead of replacing them, so earlier
            // filters on the field stay in force.
            hexEditText.filters = hexEditText.filters.copyOf(hexEditText.filters.size + 1).apply {
                // Applies the color as soon as a single typed character completes the six hex digits
                this[lastIndex] = InputFilter { source, start, end, dest, dstart, dend ->
                    source ?: return@InputFilter ""
                    // Only a net growth of exactly one character counts, as when a key is typed;
                    // deletions, replacements and multi-character pastes fall through. Example:
                    // typing at cursor 5 gives start 0, end 1, dstart 5, dend 5, so 1 - 0 - 0 = 1.
                    if (end - start - (dend - dstart) == 1) {
                        // With end 1 and dstart 5 the sum is 6, and the value is the five
                        // characters before the cursor plus the typed one.
                        if (end + dstart == 6) {
                            val hex = dest.toString().substring(0, dstart) + source.toString()
                            try {
                                onSetColorFromHex(hex)
                                hexInputLayout.isErrorEnabled = false
                            } catch (e: Exception) {
                                hexInputLayout.error = context.resources.getString(R.string.wrong_value)
                            }
                        }
                    }
                    // Returning source keeps the typed text unchanged whether or not the color was
                    // accepted.
                    source
                }
            }
            hexEditText.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try {
                        onSetColorFromHex(hexEditText.text.toString())
                        hexInputLayout.isErrorEnabled = false
                    } catch (e: Exception) {
                        hexInputLayout.error = context.resources.getString(R.string.wrong_value)
                        onUpdateHex()
                    }
                }
            }
            hexEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId and EditorInfo.IME_MASK_ACTION == EditorInfo.IME_ACTION_DONE) {
                    try {
                        onSetColorFromHex(hexEditText.text.toString())
                        hexInputLayout.isErrorEnabled = false

                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(hexEditText.windowToken, 0)
                    } catch (e: Exception) {
                        hexInputLayout.error = context.resources.getString(R.string.wrong_value)
                        onUpdateHex()
                    }
                    onClearHexFocus()
                    // Returning true consumes Done; any other action returns false and keeps its
                    // default handling.
                    true
                } else {
                    false
                }
            }
            hexPasteButton.setOnClickListener {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (clipboard.hasPrimaryClip() &&
                    clipboard.primaryClip!!.itemCount > 0
                ) {
                    val item: ClipData.Item = clipboard.primaryClip!!.getItemAt(0)
                    val pasteText = item.text
                    if (!TextUtils.isEmpty(pasteText)) {
                        var hex = pasteText.toString()
                        if (hex.startsWith("#")) hex = hex.substring(1)
                        // A length other than six after stripping, or a throwing callback, reaches
                        // the error line; an empty clipboard or empty text shows nothing.
                        if (hex.length == 6) {
                            try {
                                onSetColorFromHex(hex)
                                hexInputLayout.isErrorEnabled = false
                                return@setOnClickListener
                            } catch (e: Exception) {
                            }
                        }
                        hexInputLayout.error = context.resources.getString(R.string.wrong_value)
                    }
                }
            }
        }
    }
}
