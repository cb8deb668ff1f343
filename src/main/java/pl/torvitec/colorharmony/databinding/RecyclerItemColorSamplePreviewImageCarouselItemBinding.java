/*
 * Binds the layout recycler_item_color_sample_preview_image_carousel_item, which holds a single
 * ImageView. inflate creates the tree and delegates to bind. bind either returns a binding holding
 * the root and the image view, or throws an exception naming the id it could not find. The image
 * id has the same name as the one used by RecyclerItemColorSamplePreviewImageBinding, but here it
 * is looked up in a different layout.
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

public final class RecyclerItemColorSamplePreviewImageCarouselItemBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    private RecyclerItemColorSamplePreviewImageCarouselItemBinding(@NonNull ConstraintLayout rootView,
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
    public static RecyclerItemColorSamplePreviewImageCarouselItemBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImageCarouselItemBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added to parent only when attachToParent is true. In that case parent must
        // be non-null, even though it is marked nullable.
        View root = inflater.inflate(R.layout.recycler_item_color_sample_preview_image_carousel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImageCarouselItemBinding bind(@NonNull View rootView) {
        // Holds the id being searched for, so a failed lookup can be reported by name after the
        // labeled block ends.
        int id;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // Built only once the image view is found. A root of any type other than
            // ConstraintLayout throws ClassCastException here.
            return new RecyclerItemColorSamplePreviewImageCarouselItemBinding((ConstraintLayout) rootView, image);
        }
        // getResourceName gives the readable name of the missing id for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
