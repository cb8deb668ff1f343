/*
 * Wraps the modal_bottom_sheet_share layout, a ConstraintLayout root with four LinearLayout
 * descendants, in typed public fields. inflate produces the tree and hands it to bind. bind
 * resolves each child by ID and returns a complete binding or throws naming the first ID it could
 * not find.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class ModalBottomSheetShareBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is final, set once by the private constructor, and non-null, because bind
     * checks every lookup before constructing.
     */
    @NonNull
    public final LinearLayout saveToGallery;

    @NonNull
    public final LinearLayout shareAcoFile;

    @NonNull
    public final LinearLayout shareContainer;

    @NonNull
    public final LinearLayout shareImage;

    private ModalBottomSheetShareBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout saveToGallery, @NonNull LinearLayout shareAcoFile,
            @NonNull LinearLayout shareContainer, @NonNull LinearLayout shareImage) {
        this.rootView = rootView;
        this.saveToGallery = saveToGallery;
        this.shareAcoFile = shareAcoFile;
        this.shareContainer = shareContainer;
        this.shareImage = shareImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ModalBottomSheetShareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ModalBottomSheetShareBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the inflater returns this layout's root. A non-null
        // parent still gives it layout parameters, and the attach below happens only on request,
        // failing with NullPointerException if parent is null.
        View root = inflater.inflate(R.layout.modal_bottom_sheet_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ModalBottomSheetShareBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order and the first failure breaks out with id left at the
        // missing ID. Example: if only share_image is absent, the three earlier views resolve and
        // the message names share_image.
        missingId: {
            id = R.id.save_to_gallery;
            LinearLayout saveToGallery = ViewBindings.findChildViewById(rootView, id);
            if (saveToGallery == null) {
                break missingId;
            }

            id = R.id.share_aco_file;
            LinearLayout shareAcoFile = ViewBindings.findChildViewById(rootView, id);
            if (shareAcoFile == null) {
                break missingId;
            }

            id = R.id.share_container;
            LinearLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
            if (shareContainer == null) {
                break missingId;
            }

            id = R.id.share_image;
            LinearLayout shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            // The cast fails with ClassCastException when the bound view is not a
            // ConstraintLayout, even if all four children were found.
            return new ModalBottomSheetShareBinding((ConstraintLayout) rootView, saveToGallery,
                    shareAcoFile, shareContainer, shareImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns null. The resource name from the line above makes the message
        // identify which required view is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
