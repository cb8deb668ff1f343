/*
 * Builds and shows a bottom-sheet dialog for one color, with its hex, RGB, HSV and CMYK values and
 * its RAL match. Each sample has a copy button that puts its hex on the clipboard. A
 * create-palette button opens ColorActivity seeded with the color and mode. Optional remove,
 * reorder and edit buttons report back through DetailsCardListener. Every opening logs an
 * analytics event first. The caller receives the dialog already shown, and each action button
 * dismisses it after running its handler.
 */
package pl.torvitec.colorharmony.ui.common.renderers

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * The context passed to each showColorDetailsDialog call, not this constructor property, is used
 * for inflation, strings, the clipboard, analytics naming and navigation.
 */
class ColorDetailsRenderer(override val context: Context) : AndroidContextAware {

    private val analyticsService: FirebaseAnalytics by Delegates.instances()
    private val colorFactory: ColorFactory by Delegates.instances()

    /**
     * Read-only variant: all three action buttons are hidden and no listeners are attached, so the
     * sheet offers only copying and palette creation.
     */
    fun showColorDetailsDialog(context: Context,
                               color: Color,
                               mode: Mode): Dialog {

        return showColorDetailsDialog(context, color, mode, false, false, false, null, null, null)
    }

    fun showColorDetailsDialog(context: Context,
                               color: Color,
                               mode: Mode,
                               canRemove: Boolean,
                               canReorder: Boolean,
                               canEdit: Boolean,
                               onRemove: DetailsCardListener?,
                               onReorder: DetailsCardListener?,
                               onEdit: DetailsCardListener?): BottomSheetDialog {

        // The screen name is the simple class name of the caller's context, for example the
        // activity that opened the sheet.
        logEvent(context::class.java.simpleName, mode)

        val dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_color_details, null)

        val createPaletteButton = dialogView.findViewById<Button>(R.id.create_palette_button)
        val removeButton = dialogView.findViewById<ImageButton>(R.id.remove_button)
        val reorderButton = dialogView.findViewById<ImageButton>(R.id.reorder_button)
        val editButton = dialogView.findViewById<ImageButton>(R.id.edit_button)
        // GONE buttons take no layout space. A button left visible with a null listener gets no
        // click handler here.
        if (!canRemove) {
            removeButton.visibility = View.GONE
        }
        if (!canReorder) {
            reorderButton.visibility = View.GONE
        }

        if (!canEdit) {
            editButton.visibility = View.GONE
        }

        val colorRgb = color.rgb
        val colorHsv = color.hsv
        val colorCmyk = color.cmyk
        val ral = color.ral

        // Each label and copy-icon tint uses the contrast color of the sample behind it, so the
        // hex text and the RAL code can end up in different colors.
        val mostContrastColor = ColorUtil.getMostContrastColor(context, colorRgb)

        // The RAL color is rebuilt into a Color through the factory, so the same contrast and
        // border helpers used for the main sample can be applied to it.
        val ralContrastColor = ColorUtil.getMostContrastColor(context, colorFactory.buildFromColor(ral.color).toColor())

        val colorText = dialogView.findViewById<TextView>(R.id.color_value)
        colorText.text = color.hex
        colorText.setTextColor(mostContrastColor)

        val colorValue = dialogView.findViewById<View>(R.id.color_sample)
        colorValue.setBackgroundColor(color.toColor())

        val currentResources = context.resources
        val colorValueCardView = dialogView.findViewById<MaterialCardView>(R.id.color_sample_card_view)
        ColorUtil.addBorder(currentResources, colorValueCardView, color)

        dialogView.findViewById<TextView>(R.id.color_r).text = context.getString(R.string.r) + ": " + colorRgb.r
        dialogView.findViewById<TextView>(R.id.color_g).text = context.getString(R.string.g) + ": " + colorRgb.g
        dialogView.findViewById<TextView>(R.id.color_b).text = context.getString(R.string.b) + ": " + colorRgb.b

        dialogView.findViewById<TextView>(R.id.color_h).text = context.getString(R.string.h) + ": " + colorHsv.getFormattedH() + context.getString(R.string.degree_sign)
        dialogView.findViewById<TextView>(R.id.color_s).text = context.getString(R.string.s) + ": " + colorHsv.getFormattedS() + context.getString(R.string.percentage_sign)
        dialogView.findViewById<TextView>(R.id.color_v).text = context.getString(R.string.v) + ": " + colorHsv.getFormattedV() + context.getString(R.string.percentage_sign)

        dialogView.findViewById<TextView>(R.id.color_c).text = context.getString(R.string.c) + ": " + colorCmyk.getFormattedC() + context.getString(R.string.percentage_sign)
        dialogView.findViewById<TextView>(R.id.color_m).text = context.getString(R.string.m) + ": " + colorCmyk.getFormattedM() + context.getString(R.string.percentage_sign)
        dialogView.findViewById<TextView>(R.id.color_y).text = context.getString(R.string.y) + ": " + colorCmyk.getFormattedY() + context.getString(R.string.percentage_sign)
        dialogView.findViewById<TextView>(R.id.color_k).text = context.getString(R.string.k) + ": " + colorCmyk.getFormattedK() + context.getString(R.string.percentage_sign)

        val ralSample = dialogView.findViewById<View>(R.id.ral_color_sample)

        ralSample.setBackgroundColor(ral.toColor())

        val ralColorSampleCardView = dialogView.findViewById<MaterialCardView>(R.id.ral_color_sample_card_view)
        ColorUtil.addBorder(currentResources, ralColorSampleCardView, colorFactory.buildFromColor(ral.color))

        val ralCode = dialogView.findViewById<TextView>(R.id.ral_code)
        ralCode.text = ral.code
        ralCode.setTextColor(ralContrastColor)

        dialogView.findViewById<TextView>(R.id.ral_name).text = ral.colorName

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(dialogView)
        // setContentView wraps the inflated view in the sheet's container, so this lookup must
        // come after it; the parent is the view that carries the BottomSheetBehavior.
        val bottomSheetBehaviour: BottomSheetBehavior<View> = BottomSheetBehavior.from(dialogView.parent as View)
        // peekHeight is measured in pixels, so the 100 dp collapsed height is converted for the
        // device density first.
        bottomSheetBehaviour.peekHeight = BitmapUtils.dpToPx(context, 100f).toInt()
        // Listeners are attached after show(), which still works because clicks are delivered on
        // the UI thread only after this method returns.
        bottomSheetDialog.show()

        val colorCopyButton = dialogView.findViewById<ImageButton>(R.id.color_copy)
        colorCopyButton.imageTintList = ColorStateList.valueOf(mostContrastColor)

        colorCopyButton.setOnClickListener {
            // Drops the first character of the hex string: if hex is "#FF8800", the clipboard and
            // the snackbar both get "FF8800".
            val hexValue = color.hex.substring(1)
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(context.getString(R.string.color), hexValue)
            clipboard.setPrimaryClip(clip)
            Snackbar.make(dialogView, context.getString(R.string.color_copied_to_clipboard, hexValue), Snackbar.LENGTH_SHORT).show()
        }

        val ralCopyButton = dialogView.findViewById<ImageButton>(R.id.ral_color_copy)
        ralCopyButton.imageTintList = ColorStateList.valueOf(ralContrastColor)

        ralCopyButton.setOnClickListener {
            // The RAL hex is trimmed the same way. Its clip is labelled with the RAL string, so it
            // is told apart from the main color's copy.
            val hexValue = color.ral.hex.substring(1)
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(context.getString(R.string.ral), hexValue)
            clipboard.setPrimaryClip(clip)
            Snackbar.make(dialogView, context.getString(R.string.color_copied_to_clipboard, hexValue), Snackbar.LENGTH_SHORT).show()
        }

        createPaletteButton.setOnClickListener {
            val intent = Intent(context, ColorActivity::class.java)
            // ColorActivity must read the extras under these same "color" and "mode" keys. The
            // color travels as a packed int.
            intent.putExtra("color", color.toColor())
            intent.putExtra("mode", mode)
            context.startActivity(intent)
            // The sheet is dismissed after the activity is started, so it is gone when the user
            // comes back.
            bottomSheetDialog.dismiss()
        }

        // Each action is wired only when both its flag and its listener are set. The listener runs
        // before the sheet is dismissed.
        if (canRemove && onRemove != null) {
            removeButton.setOnClickListener {
                onRemove.onAction(color)
                bottomSheetDialog.dismiss()
            }
        }

        if (canReorder && onReorder != null) {
            reorderButton.setOnClickListener {
                // Reorder passes null, while remove and edit pass the color shown in the sheet.
                onReorder.onAction(null)
                bottomSheetDialog.dismiss()
            }
        }

        if (canEdit && onEdit != null) {
            editButton.setOnClickListener {
                onEdit.onAction(color)
                bottomSheetDialog.dismiss()
            }
        }

        return bottomSheetDialog
    }

    /**
     * The event is named "open_color_details". The mode's enum-style name is sent as a custom
     * "mode" parameter next to the standard screen-name parameter.
     */
    private fun logEvent(activityName: String, mode: Mode) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, activityName)
        bundle.putString("mode", mode.name)
        analyticsService.logEvent("open_color_details", bundle)
    }

    /**
     * Receives the shown color from the remove and edit buttons and null from the reorder button,
     * so implementations must accept null.
     */
    interface DetailsCardListener {
        fun onAction(color: Color?)
    }
}
