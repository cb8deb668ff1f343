/*
 * Wraps a list-item layout whose only bound view is its own root. inflate builds the view tree and
 * passes it to bind, which casts the root and stores that one object twice, as rootView and as
 * colorSample. A caller can either inflate a new tree or bind a root that has already been
 * inflated.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemColorSamplePaletteListBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout colorSample;

    private RecyclerItemColorSamplePaletteListBinding(@NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout colorSample) {
        this.rootView = rootView;
        this.colorSample = colorSample;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemColorSamplePaletteListBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemColorSamplePaletteListBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets parent supply layout parameters without attaching the view. Attaching
        // happens only when asked for below, and parent must then be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_color_sample_palette_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemColorSamplePaletteListBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // colorSample and the root are the same object, so a root that is not a ConstraintLayout
        // fails here with ClassCastException.
        ConstraintLayout colorSample = (ConstraintLayout) rootView;

        return new RecyclerItemColorSamplePaletteListBinding((ConstraintLayout) rootView, colorSample);
    }
}
