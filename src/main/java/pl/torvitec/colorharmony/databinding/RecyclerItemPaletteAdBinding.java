/*
 * Binds a list item whose only named child is a TemplateView from the native templates library.
 * inflate builds the tree and calls bind, which finds the template view by id and stores it with
 * the root, or throws an exception naming the missing id. Loading anything into the template is
 * left to the caller.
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

import com.google.android.ads.nativetemplates.TemplateView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemPaletteAdBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TemplateView myTemplate;

    private RecyclerItemPaletteAdBinding(@NonNull ConstraintLayout rootView,
        @NonNull TemplateView myTemplate) {
        this.rootView = rootView;
        this.myTemplate = myTemplate;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemPaletteAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemPaletteAdBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so parent only provides layout parameters. Attaching is done below
        // only on request, and a null parent then throws NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_palette_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemPaletteAdBinding bind(@NonNull View rootView) {
        // Set before the lookup so that, after break, the exception can name the id that was
        // missing.
        int id;
        missingId: {
            id = R.id.my_template;
            TemplateView myTemplate = ViewBindings.findChildViewById(rootView, id);
            if (myTemplate == null) {
                break missingId;
            }

            // Reached only when my_template is found. The root must be a ConstraintLayout or this
            // cast throws ClassCastException.
            return new RecyclerItemPaletteAdBinding((ConstraintLayout) rootView, myTemplate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
