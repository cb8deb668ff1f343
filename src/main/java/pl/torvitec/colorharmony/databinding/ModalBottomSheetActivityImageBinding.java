/*
 * Binds four views of the modal_bottom_sheet_activity_image layout, whose root must be a
 * ConstraintLayout, to public final fields. inflate creates the tree and calls bind. bind looks
 * each view up by ID and builds the instance only when all are present, otherwise it throws naming
 * the first missing one.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView;

public final class ModalBottomSheetActivityImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TableLayout quantityContainer;

  @NonNull
  public final SliderView quantitySlider;

  /**
   * Private, so only bind, after every lookup has returned a view, can create an instance. The
   * constructor just stores the references.
   */
  private ModalBottomSheetActivityImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button applyButton, @NonNull Button cancelButton,
      @NonNull TableLayout quantityContainer, @NonNull SliderView quantitySlider) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.quantityContainer = quantityContainer;
    this.quantitySlider = quantitySlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalBottomSheetActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalBottomSheetActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The final false keeps the returned view the layout root. When parent is given it still
    // supplies layout parameters and is attached by hand below, which throws if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.modal_bottom_sheet_activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalBottomSheetActivityImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view, and id then holds that view's ID. Example: if
    // apply_button exists but cancel_button does not, id is R.id.cancel_button and the two later
    // views are never searched.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.quantity_container;
      TableLayout quantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (quantityContainer == null) {
        break missingId;
      }

      id = R.id.quantity_slider;
      SliderView quantitySlider = ViewBindings.findChildViewById(rootView, id);
      if (quantitySlider == null) {
        break missingId;
      }

      // Casting requires the view passed to bind to be a ConstraintLayout, otherwise
      // ClassCastException is thrown here.
      return new ModalBottomSheetActivityImageBinding((ConstraintLayout) rootView, applyButton,
          cancelButton, quantityContainer, quantitySlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null. A missing view always ends in this exception, whose message
    // contains the full resource name of the ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
