/*
 * Keeps direct references to the six views of a color preview item, so callers can set text and
 * colors without repeated lookups. inflate builds the tree from the layout
 * recycler_item_color_sample_preview and hands it to bind. bind looks up each child by id in a
 * fixed order, then either builds the binding or throws an exception that names the first id it
 * could not find. Every field is final and set once in the constructor, so a binding stays tied to
 * the one view tree it was built from.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemColorSamplePreviewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView colorName;

    @NonNull
    public final MaterialCardView colorSample;

    @NonNull
    public final ConstraintLayout colorSampleLayout;

    @NonNull
    public final TextView hexValue;

    @NonNull
    public final TextView ralCode;

    @NonNull
    public final TextView ralName;

    /**
     * Private, so instances come only from bind, which passes in views it has already checked are
     * non-null.
     */
    private RecyclerItemColorSamplePreviewBinding(@NonNull ConstraintLayout rootView,
        @NonNull TextView colorName, @NonNull MaterialCardView colorSample,
        @NonNull ConstraintLayout colorSampleLayout, @NonNull TextView hexValue,
        @NonNull TextView ralCode, @NonNull TextView ralName) {
        this.rootView = rootView;
        this.colorName = colorName;
        this.colorSample = colorSample;
        this.colorSampleLayout = colorSampleLayout;
        this.hexValue = hexValue;
        this.ralCode = ralCode;
        this.ralName = ralName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with parent used only for layout parameters. If attachToParent is
        // true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.recycler_item_color_sample_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerItemColorSamplePreviewBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress. When a lookup returns null, break
        // leaves the labeled block with that id still set, and the code below uses it for the
        // message.
        int id;
        missingId: {
            // Lookups run in this order and stop at the first miss. If both color_name and
            // hex_value were absent, only color_name would be reported.
            id = R.id.color_name;
            TextView colorName = ViewBindings.findChildViewById(rootView, id);
            if (colorName == null) {
                break missingId;
            }

            id = R.id.color_sample;
            MaterialCardView colorSample = ViewBindings.findChildViewById(rootView, id);
            if (colorSample == null) {
                break missingId;
            }

            id = R.id.color_sample_layout;
            ConstraintLayout colorSampleLayout = ViewBindings.findChildViewById(rootView, id);
            if (colorSampleLayout == null) {
                break missingId;
            }

            id = R.id.hex_value;
            TextView hexValue = ViewBindings.findChildViewById(rootView, id);
            if (hexValue == null) {
                break missingId;
            }

            id = R.id.ral_code;
            TextView ralCode = ViewBindings.findChildViewById(rootView, id);
            if (ralCode == null) {
                break missingId;
            }

            id = R.id.ral_name;
            TextView ralName = ViewBindings.findChildViewById(rootView, id);
            if (ralName == null) {
                break missingId;
            }

            // Reached only when all six lookups succeed. A root that is not a ConstraintLayout
            // throws ClassCastException here.
            return new RecyclerItemColorSamplePreviewBinding((ConstraintLayout) rootView, colorName,
                colorSample, colorSampleLayout, hexValue, ralCode, ralName);
        }
        // Turns the numeric id into its resource name, so the message shows a readable identifier
        // rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
