package pl.torvitec.colorharmony.ui.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import pl.torvitec.colorharmony.R

/**
 * Each option runs its action on the showing activity and then closes the sheet, so one tap
 * performs exactly one action. The actions are taken from the activity, so a sheet the system
 * recreates with its screen still works.
 */
class ShareBottomSheet : ExpandedBottomSheet() {
    companion object {
        const val TAG = "ShareBottomSheet"
    }

    interface Actions {
        fun saveToGallery()
        fun shareAco()
        fun shareImage()
    }

    private val actions get() = requireActivity() as Actions

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.modal_bottom_sheet_share, container, false)

        view.findViewById<LinearLayout>(R.id.save_to_gallery).setOnClickListener {
            actions.saveToGallery()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.share_aco_file).setOnClickListener {
            actions.shareAco()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.share_image).setOnClickListener {
            actions.shareImage()
            dismiss()
        }
        return view
    }
}
