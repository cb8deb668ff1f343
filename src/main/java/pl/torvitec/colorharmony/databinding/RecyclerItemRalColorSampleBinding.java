/*
 * Binds a selectable color sample item made of a card, a name label, a sample image and a
 * selection icon. inflate builds the tree from recycler_item_ral_color_sample and passes it to
 * bind. bind looks up the four children in a fixed order and either builds the binding or throws
 * an exception naming the first missing id. Here colorSample is an ImageView, whereas in
 * RecyclerItemColorSamplePreviewBinding a field with the same name is a MaterialCardView, so code
 * that moves between the two must use the right type.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemRalColorSampleBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialCardView cardview;

    @NonNull
    public final TextView colorName;

    @NonNull
    public final ImageView colorSample;

    @NonNull
    public final ImageView selectedIcon;

    /**
     * Private, so bind is the only way to build one, and it passes only views it has found.
     */
    private RecyclerItemRalColorSampleBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialCardView cardview, @NonNull TextView colorName,
        @NonNull ImageView colorSample, @NonNull ImageView selectedIcon) {
        this.rootView = rootView;
        this.cardview = cardview;
        this.colorName = colorName;
        this.colorSample = colorSample;
        this.selectedIcon = selectedIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemRalColorSampleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemRalColorSampleBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with parent used for layout parameters. If attachToParent is true,
        // parent must not be null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_ral_color_sample, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemRalColorSampleBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so that breaking out of the block leaves the failing
        // id for the message.
        int id;
        missingId: {
            // Order of checks is cardview, color_name, color_sample, selected_icon. Only the first
            // missing id in that order is reported.
            id = R.id.cardview;
            MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
            if (cardview == null) {
                break missingId;
            }

            id = R.id.color_name;
            TextView colorName = ViewBindings.findChildViewById(rootView, id);
            if (colorName == null) {
                break missingId;
            }

            id = R.id.color_sample;
            ImageView colorSample = ViewBindings.findChildViewById(rootView, id);
            if (colorSample == null) {
                break missingId;
            }

            id = R.id.selected_icon;
            ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
            if (selectedIcon == null) {
                break missingId;
            }

            // Reached only when all four views are found. A root of another type than
            // ConstraintLayout throws ClassCastException.
            return new RecyclerItemRalColorSampleBinding((ConstraintLayout) rootView, cardview,
                colorName, colorSample, selectedIcon);
        }
        // Resolves the numeric id to its resource name for a readable exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
