/*
 * Binds a group item that pairs a title TextView with a nested RecyclerView of color samples.
 * inflate builds the tree from recycler_item_ral_color_group and hands it to bind. bind looks up
 * the two children in a fixed order and either returns a binding or throws an exception naming the
 * first missing id. The nested RecyclerView gets no adapter or layout manager here, so the holder
 * of the binding must set them.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemRalColorGroupBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView colorSamples;

    @NonNull
    public final TextView groupName;

    private RecyclerItemRalColorGroupBinding(@NonNull ConstraintLayout rootView,
        @NonNull RecyclerView colorSamples, @NonNull TextView groupName) {
        this.rootView = rootView;
        this.colorSamples = colorSamples;
        this.groupName = groupName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemRalColorGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemRalColorGroupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters only. The view is added to parent just when
        // attachToParent is true, and a null parent then throws NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_ral_color_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemRalColorGroupBinding bind(@NonNull View rootView) {
        // id keeps the value of the lookup in progress, so after break it identifies the view that
        // was not found.
        int id;
        missingId: {
            // color_samples is checked before group_name. If both are absent, only color_samples
            // is named in the exception.
            id = R.id.color_samples;
            RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
            if (colorSamples == null) {
                break missingId;
            }

            id = R.id.group_name;
            TextView groupName = ViewBindings.findChildViewById(rootView, id);
            if (groupName == null) {
                break missingId;
            }

            // Reached only when both views exist. The root must be a ConstraintLayout or the cast
            // throws ClassCastException.
            return new RecyclerItemRalColorGroupBinding((ConstraintLayout) rootView, colorSamples,
                groupName);
        }
        // The resource name of the failed id becomes part of the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
