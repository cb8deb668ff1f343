/*
 * Binds the palette card item and keeps references to five child views: the card, a nested
 * RecyclerView of samples, a favourite icon, the palette name, and a selection checkbox. inflate
 * builds the view tree from recycler_item_palette and passes it to bind. bind looks up each child
 * in a fixed order and either builds the binding or throws an exception naming the first missing
 * id. The nested RecyclerView is returned as it is; this class sets no adapter or layout manager
 * on it.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemPaletteBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialCardView cardview;

    @NonNull
    public final RecyclerView colorSamples;

    @NonNull
    public final ImageView favouriteIcon;

    @NonNull
    public final TextView paletteName;

    @NonNull
    public final CheckBox selectedCheckbox;

    /**
     * Private, so bind is the only way to build one, and bind passes only views it has found.
     */
    private RecyclerItemPaletteBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialCardView cardview, @NonNull RecyclerView colorSamples,
        @NonNull ImageView favouriteIcon, @NonNull TextView paletteName,
        @NonNull CheckBox selectedCheckbox) {
        this.rootView = rootView;
        this.cardview = cardview;
        this.colorSamples = colorSamples;
        this.favouriteIcon = favouriteIcon;
        this.paletteName = paletteName;
        this.selectedCheckbox = selectedCheckbox;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemPaletteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemPaletteBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used for layout parameters only. When attachToParent is true, parent must be
        // non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_palette, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemPaletteBinding bind(@NonNull View rootView) {
        // Always holds the id of the lookup in progress, so a failed lookup leaves the right id
        // for the message after the labeled block.
        int id;
        missingId: {
            // Lookups run cardview, color_samples, favourite_icon, palette_name,
            // selected_checkbox. Only the first absent id in that order is reported, even if
            // several are missing.
            id = R.id.cardview;
            MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
            if (cardview == null) {
                break missingId;
            }

            id = R.id.color_samples;
            RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
            if (colorSamples == null) {
                break missingId;
            }

            id = R.id.favourite_icon;
            ImageView favouriteIcon = ViewBindings.findChildViewById(rootView, id);
            if (favouriteIcon == null) {
                break missingId;
            }

            id = R.id.palette_name;
            TextView paletteName = ViewBindings.findChildViewById(rootView, id);
            if (paletteName == null) {
                break missingId;
            }

            id = R.id.selected_checkbox;
            CheckBox selectedCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (selectedCheckbox == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed. A root that is not a ConstraintLayout
            // throws ClassCastException.
            return new RecyclerItemPaletteBinding((ConstraintLayout) rootView, cardview, colorSamples,
                favouriteIcon, paletteName, selectedCheckbox);
        }
        // Converts the numeric id to its resource name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
