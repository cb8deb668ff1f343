/*
 * Binds a layout that holds one ImageView. inflate builds the tree and calls bind, which finds the
 * child with id image and keeps it together with the root, or throws an exception naming the
 * missing id.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemColorSamplePreviewImageBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    private RecyclerItemColorSamplePreviewImageBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImageBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImageBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the parent only supplies layout parameters.
        // attachToParent set to true with a null parent throws in addView.
        View root = inflater.inflate(R.layout.recycler_item_color_sample_preview_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImageBinding bind(@NonNull View rootView) {
        // Assigned before the lookup so that the code after the labeled block can name the id that
        // was not found.
        int id;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
            // ClassCastException.
            return new RecyclerItemColorSamplePreviewImageBinding((ConstraintLayout) rootView, image);
        }
        // Reached only through break, which means no view with id image exists under the root.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
