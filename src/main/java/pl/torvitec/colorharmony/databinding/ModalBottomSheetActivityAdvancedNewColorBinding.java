/*
 * Gives typed access to the views of the modal_bottom_sheet_activity_advanced_new_color layout.
 * inflate builds the view tree from that layout and passes its root to bind, which looks up
 * eighteen child views by resource ID and stores them in public final fields of a new instance.
 * The constructor is private and is only called from bind after every lookup has returned a view,
 * so each instance holds non-null references to all eighteen views. If a layout lacks any of these
 * IDs, bind throws instead of returning a partial binding.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.NoInterceptScrollView;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView;

public final class ModalBottomSheetActivityAdvancedNewColorBinding implements ViewBinding {
    /**
     * The same object that was passed to bind, cast to LinearLayout. Every other field refers to
     * one of its descendants.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field below is final and is set once by the constructor to the view that bind
     * found under the matching ID, so callers can use it without null checks.
     */
    @NonNull
    public final Button adjustMatchingColorsButton;

    @NonNull
    public final ConstraintLayout appBar;

    @NonNull
    public final ImageView cameraButton;

    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final ColorChooserView colorChooser;

    @NonNull
    public final MaterialCardView colorSample;

    @NonNull
    public final ImageButton hexCopyButton;

    @NonNull
    public final LinearLayout hexLayout;

    @NonNull
    public final ImageButton hexPasteButton;

    @NonNull
    public final TextInputLayout hexValue;

    @NonNull
    public final RecyclerView matchingColors;

    @NonNull
    public final ConstraintLayout matchingColorsContainer;

    @NonNull
    public final TextView matchingColorsHeader;

    @NonNull
    public final LinearLayout matchingColorsLayout;

    @NonNull
    public final ImageView redoButton;

    @NonNull
    public final ImageView renameButton;

    @NonNull
    public final NoInterceptScrollView scrollView;

    @NonNull
    public final ImageView undoButton;

    /**
     * This constructor only stores references and does no lookups or checks of its own. Its
     * private access leaves bind as the single place that validates the views before an instance
     * exists.
     */
    private ModalBottomSheetActivityAdvancedNewColorBinding(@NonNull LinearLayout rootView,
            @NonNull Button adjustMatchingColorsButton, @NonNull ConstraintLayout appBar,
            @NonNull ImageView cameraButton, @NonNull ImageView cancelButton,
            @NonNull ColorChooserView colorChooser, @NonNull MaterialCardView colorSample,
            @NonNull ImageButton hexCopyButton, @NonNull LinearLayout hexLayout,
            @NonNull ImageButton hexPasteButton, @NonNull TextInputLayout hexValue,
            @NonNull RecyclerView matchingColors,
            @NonNull ConstraintLayout matchingColorsContainer,
            @NonNull TextView matchingColorsHeader, @NonNull LinearLayout matchingColorsLayout,
            @NonNull ImageView redoButton, @NonNull ImageView renameButton,
            @NonNull NoInterceptScrollView scrollView, @NonNull ImageView undoButton) {
        this.rootView = rootView;
        this.adjustMatchingColorsButton = adjustMatchingColorsButton;
        this.appBar = appBar;
        this.cameraButton = cameraButton;
        this.cancelButton = cancelButton;
        this.colorChooser = colorChooser;
        this.colorSample = colorSample;
        this.hexCopyButton = hexCopyButton;
        this.hexLayout = hexLayout;
        this.hexPasteButton = hexPasteButton;
        this.hexValue = hexValue;
        this.matchingColors = matchingColors;
        this.matchingColorsContainer = matchingColorsContainer;
        this.matchingColorsHeader = matchingColorsHeader;
        this.matchingColorsLayout = matchingColorsLayout;
        this.redoButton = redoButton;
        this.renameButton = renameButton;
        this.scrollView = scrollView;
        this.undoButton = undoButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ModalBottomSheetActivityAdvancedNewColorBinding inflate(
            @NonNull LayoutInflater inflater) {
        // With a null parent, the inflater builds no layout parameters from a parent for the root,
        // and nothing is attached. The caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ModalBottomSheetActivityAdvancedNewColorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The last argument is always false, even when attachToParent is true. Passing parent
        // still lets the inflater derive layout parameters for parent from the root's layout
        // attributes. Attaching by hand below keeps the returned view the layout's own root, where
        // the inflater would otherwise return parent.
        View root = inflater.inflate(R.layout.modal_bottom_sheet_activity_advanced_new_color,
                parent, false);
        // If attachToParent is true and parent is null, this line fails with a
        // NullPointerException, so a caller passing true must also pass a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so a missing view throws only after the root has
        // already been added to parent.
        return bind(root);
    }

    @NonNull
    public static ModalBottomSheetActivityAdvancedNewColorBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that it still holds the last ID tried when a
        // lookup fails and control breaks out of the block.
        int id;
        // Lookups run in a fixed order and stop at the first missing view. findChildViewById
        // searches the descendants of rootView, and its result is cast to each local's declared
        // type, so a view of another class under the same ID raises ClassCastException instead of
        // reaching the null check.
        missingId: {
            id = R.id.adjust_matching_colors_button;
            Button adjustMatchingColorsButton = ViewBindings.findChildViewById(rootView, id);
            if (adjustMatchingColorsButton == null) {
                break missingId;
            }

            id = R.id.app_bar;
            ConstraintLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.camera_button;
            ImageView cameraButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraButton == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.color_chooser;
            ColorChooserView colorChooser = ViewBindings.findChildViewById(rootView, id);
            if (colorChooser == null) {
                break missingId;
            }

            id = R.id.color_sample;
            MaterialCardView colorSample = ViewBindings.findChildViewById(rootView, id);
            if (colorSample == null) {
                break missingId;
            }

            id = R.id.hex_copy_button;
            ImageButton hexCopyButton = ViewBindings.findChildViewById(rootView, id);
            if (hexCopyButton == null) {
                // Example: if hex_copy_button is absent, the six lookups before it succeed and id
                // is left at R.id.hex_copy_button. The message then names only that ID, even when
                // later views are missing too.
                break missingId;
            }

            id = R.id.hex_layout;
            LinearLayout hexLayout = ViewBindings.findChildViewById(rootView, id);
            if (hexLayout == null) {
                break missingId;
            }

            id = R.id.hex_paste_button;
            ImageButton hexPasteButton = ViewBindings.findChildViewById(rootView, id);
            if (hexPasteButton == null) {
                break missingId;
            }

            id = R.id.hex_value;
            TextInputLayout hexValue = ViewBindings.findChildViewById(rootView, id);
            if (hexValue == null) {
                break missingId;
            }

            id = R.id.matching_colors;
            RecyclerView matchingColors = ViewBindings.findChildViewById(rootView, id);
            if (matchingColors == null) {
                break missingId;
            }

            id = R.id.matching_colors_container;
            ConstraintLayout matchingColorsContainer = ViewBindings.findChildViewById(rootView, id);
            if (matchingColorsContainer == null) {
                break missingId;
            }

            id = R.id.matching_colors_header;
            TextView matchingColorsHeader = ViewBindings.findChildViewById(rootView, id);
            if (matchingColorsHeader == null) {
                break missingId;
            }

            id = R.id.matching_colors_layout;
            LinearLayout matchingColorsLayout = ViewBindings.findChildViewById(rootView, id);
            if (matchingColorsLayout == null) {
                break missingId;
            }

            id = R.id.redo_button;
            ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
            if (redoButton == null) {
                break missingId;
            }

            id = R.id.rename_button;
            ImageView renameButton = ViewBindings.findChildViewById(rootView, id);
            if (renameButton == null) {
                break missingId;
            }

            // Unlike the other IDs this one is camel case, so the layout must declare it as
            // scrollView for R.id.scrollView to match.
            id = R.id.scrollView;
            NoInterceptScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.undo_button;
            ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
            if (undoButton == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups found a view. The cast requires the view
            // passed to bind to be a LinearLayout, otherwise ClassCastException is thrown here.
            return new ModalBottomSheetActivityAdvancedNewColorBinding((LinearLayout) rootView,
                    adjustMatchingColorsButton, appBar, cameraButton, cancelButton, colorChooser,
                    colorSample, hexCopyButton, hexLayout, hexPasteButton, hexValue, matchingColors,
                    matchingColorsContainer, matchingColorsHeader, matchingColorsLayout, redoButton,
                    renameButton, scrollView, undoButton);
        }
        // getResourceName turns the numeric ID left in id into its full package:type/entry name so
        // the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns null. Any missing view ends here with this exception, which nothing
        // in this class catches.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
