/*
 * Binds a layout whose root is a LinearLayout holding one EditText for the palette name. inflate
 * creates the tree and calls bind, which finds the EditText by id and wraps it with the root, or
 * throws an exception naming the missing id.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemPaletteNameBinding implements ViewBinding {

    /**
     * Typed LinearLayout rather than ConstraintLayout because this layout's root differs from the
     * other items. getRoot narrows its return type to match.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText paletteName;

    private RecyclerItemPaletteNameBinding(@NonNull LinearLayout rootView,
        @NonNull EditText paletteName) {
        this.rootView = rootView;
        this.paletteName = paletteName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemPaletteNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemPaletteNameBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching. A true attachToParent with a null parent throws
        // NullPointerException in addView.
        View root = inflater.inflate(R.layout.recycler_item_palette_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemPaletteNameBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The id is stored before the lookup so that the message after the block can name it
            // if the lookup fails.
            id = R.id.palette_name;
            EditText paletteName = ViewBindings.findChildViewById(rootView, id);
            if (paletteName == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here.
            return new RecyclerItemPaletteNameBinding((LinearLayout) rootView, paletteName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
