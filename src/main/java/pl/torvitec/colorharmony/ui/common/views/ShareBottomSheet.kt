package pl.torvitec.colorharmony.ui.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import pl.torvitec.colorharmony.R

/**
 * Each option runs its callback and then closes the sheet, so one tap performs exactly one action.
 */
class ShareBottomSheet(private val saveToGallery: () -> Unit, private val shareAco: () -> Unit, private val shareImage: () -> Unit) : ExpandedBottomSheet() {
    companion object {
        const val TAG = "ShareBottomSheet"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.modal_bottom_sheet_share, container, false)

        view.findViewById<LinearLayout>(R.id.save_to_gallery).setOnClickListener {
            saveToGallery()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.share_aco_file).setOnClickListener {
            shareAco()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.share_image).setOnClickListener {
            shareImage()
            dismiss()
        }
        return view
    }
}
