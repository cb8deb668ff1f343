/*
 * Binds the carousel item layout, keeping its root and its ViewPager2 so that a caller can
 * configure the pager. inflate creates the view tree and passes it to bind. bind looks up the
 * pager by id and wraps it, or throws an exception naming the missing id. This class sets no
 * adapter on the pager; whoever holds the binding must do that.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemColorSamplePreviewImagesCarouselBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewPager2 viewPager;

    private RecyclerItemColorSamplePreviewImagesCarouselBinding(@NonNull ConstraintLayout rootView,
        @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImagesCarouselBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImagesCarouselBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, only supplies layout parameters to the inflater. Attaching is a
        // separate addView call that runs only if attachToParent is true, and it fails with
        // NullPointerException when parent is null.
        View root = inflater.inflate(R.layout.recycler_item_color_sample_preview_images_carousel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewImagesCarouselBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so that breaking out of the labeled block still
        // knows which view was missing.
        int id;
        missingId: {
            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when the pager lookup succeeds. The root must be a ConstraintLayout or
            // the cast throws ClassCastException.
            return new RecyclerItemColorSamplePreviewImagesCarouselBinding((ConstraintLayout) rootView,
                    viewPager);
        }
        // Reached when view_pager is absent. The resource name makes the NullPointerException
        // message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
