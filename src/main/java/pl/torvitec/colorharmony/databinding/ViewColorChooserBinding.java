/*
 * Binds a layout that is inflated straight into an existing container. inflate adds the layout's
 * views to parent and then binds parent itself as the root, so getRoot returns the caller's
 * container rather than a newly created view. Only one child is kept, the NonSwipeableViewPager.
 * Unlike the item bindings, there is no one-argument inflate, and a container is required.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.NonSwipeableViewPager;

public final class ViewColorChooserBinding implements ViewBinding {

    /**
     * Plain View, because the root is whatever container the caller passed in.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final NonSwipeableViewPager colorChooserViewViewPager;

    private ViewColorChooserBinding(@NonNull View rootView,
        @NonNull NonSwipeableViewPager colorChooserViewViewPager) {
        this.rootView = rootView;
        this.colorChooserViewViewPager = colorChooserViewViewPager;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewColorChooserBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
        // A container is required to receive the inflated views, so a null parent fails here
        // before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root, this two-argument inflate attaches the layout's views to parent.
        // No addView call is needed, and bind then searches parent.
        inflater.inflate(R.layout.view_color_chooser, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewColorChooserBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.color_chooser_view_view_pager;
            NonSwipeableViewPager colorChooserViewViewPager = ViewBindings.findChildViewById(rootView, id);
            if (colorChooserViewViewPager == null) {
                break missingId;
            }

            // No cast is made, so any View may serve as the root as long as the pager can be found
            // under it.
            return new ViewColorChooserBinding(rootView, colorChooserViewViewPager);
        }
        // Reached when no view with this id is found under the root. The resource name is put into
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
