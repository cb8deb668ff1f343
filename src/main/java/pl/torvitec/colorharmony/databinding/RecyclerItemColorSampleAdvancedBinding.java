/*
 * Binds the recycler_item_color_sample_advanced layout. inflate builds it, and bind finds seven
 * views under the ConstraintLayout root: a name label, a MaterialCardView sample, an inner
 * ConstraintLayout, labels for the hex value, RAL code and RAL name, and a reorder ImageView. The
 * lookups run one after another and stop at the first missing view, which is named in the
 * exception. Only a complete set is stored in final fields; callers fill the labels and sample
 * through those fields and reach the row through getRoot.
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

public final class RecyclerItemColorSampleAdvancedBinding implements ViewBinding {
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

  @NonNull
  public final ImageView reorderButton;

  private RecyclerItemColorSampleAdvancedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView colorName, @NonNull MaterialCardView colorSample,
      @NonNull ConstraintLayout colorSampleLayout, @NonNull TextView hexValue,
      @NonNull TextView ralCode, @NonNull TextView ralName, @NonNull ImageView reorderButton) {
    this.rootView = rootView;
    this.colorName = colorName;
    this.colorSample = colorSample;
    this.colorSampleLayout = colorSampleLayout;
    this.hexValue = hexValue;
    this.ralCode = ralCode;
    this.ralName = ralName;
    this.reorderButton = reorderButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemColorSampleAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemColorSampleAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so it returns the item root. A non-null parent only
    // provides layout params.
    View root = inflater.inflate(R.layout.recycler_item_color_sample_advanced, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; otherwise this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemColorSampleAdvancedBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each of the seven lookups, in field order from color_name to
    // reorder_button. If hex_value and ral_code are both missing, the break comes at hex_value
    // first, so the message ends "pl.torvitec.colorharmony:id/hex_value". A view found under an id
    // but of another class throws ClassCastException at its assignment.
    missingId: {
      id = R.id.color_name;
      TextView colorName = ViewBindings.findChildViewById(rootView, id);
      if (colorName == null) {
        break missingId;
      }

      id = R.id.color_sample;
      // Here colorSample must be a MaterialCardView, while the matching-color and palette-edit
      // bindings accept any View under this id.
      MaterialCardView colorSample = ViewBindings.findChildViewById(rootView, id);
      if (colorSample == null) {
        break missingId;
      }

      id = R.id.color_sample_layout;
      // colorSampleLayout is a ConstraintLayout found under the root by its own id, separate from
      // the root ConstraintLayout returned by getRoot.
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

      id = R.id.reorder_button;
      ImageView reorderButton = ViewBindings.findChildViewById(rootView, id);
      if (reorderButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated or given root is not a
      // ConstraintLayout.
      return new RecyclerItemColorSampleAdvancedBinding((ConstraintLayout) rootView, colorName,
          colorSample, colorSampleLayout, hexValue, ralCode, ralName, reorderButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
