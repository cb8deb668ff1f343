/*
 * Holds typed references to four views of the modal_bottom_sheet_activity_color layout, whose root
 * must be a ConstraintLayout. inflate builds the tree and passes its root to bind. bind finds each
 * view by ID and either returns a complete binding or throws naming the first missing ID.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView;

public final class ModalBottomSheetActivityColorBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to ConstraintLayout. The four public final fields are its
     * descendants and are set once by the private constructor.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView algorithms;

    @NonNull
    public final TableLayout angleContainer;

    @NonNull
    public final SliderView angleSlider;

    @NonNull
    public final Button closeButton;

    private ModalBottomSheetActivityColorBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView algorithms, @NonNull TableLayout angleContainer,
            @NonNull SliderView angleSlider, @NonNull Button closeButton) {
        this.rootView = rootView;
        this.algorithms = algorithms;
        this.angleContainer = angleContainer;
        this.angleSlider = angleSlider;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ModalBottomSheetActivityColorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ModalBottomSheetActivityColorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot always false so the layout's own root comes back. A given
        // parent still provides layout parameters, and attaching happens below only on request,
        // with a null parent then throwing.
        View root = inflater.inflate(R.layout.modal_bottom_sheet_activity_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ModalBottomSheetActivityColorBinding bind(@NonNull View rootView) {
        int id;
        // Checks run in order, and id keeps the ID of whichever lookup failed. Example: when only
        // close_button is missing, the first three lookups succeed and the message names
        // close_button.
        missingId: {
            id = R.id.algorithms;
            RecyclerView algorithms = ViewBindings.findChildViewById(rootView, id);
            if (algorithms == null) {
                break missingId;
            }

            id = R.id.angle_container;
            TableLayout angleContainer = ViewBindings.findChildViewById(rootView, id);
            if (angleContainer == null) {
                break missingId;
            }

            id = R.id.angle_slider;
            SliderView angleSlider = ViewBindings.findChildViewById(rootView, id);
            if (angleSlider == null) {
                break missingId;
            }

            id = R.id.close_button;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // Reached only after all four views were found. The cast fails with ClassCastException
            // if the bound view is not a ConstraintLayout.
            return new ModalBottomSheetActivityColorBinding((ConstraintLayout) rootView, algorithms,
                    angleContainer, angleSlider, closeButton);
        }
        // Produces the readable resource name of the missing ID for the exception. bind never
        // returns null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
