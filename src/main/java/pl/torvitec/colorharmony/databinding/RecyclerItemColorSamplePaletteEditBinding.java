/*
 * Binds the recycler_item_color_sample_palette_edit layout. inflate builds it, and bind finds an
 * action ImageView, a MaterialCardView and a color sample view under the ConstraintLayout root.
 * The views are the same three that RecyclerItemAdvancedMatchingColorBinding binds, taken from a
 * different layout. A binding exists only when all three are found; otherwise the first missing id
 * is reported.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemColorSamplePaletteEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final MaterialCardView cardview;

  @NonNull
  public final View colorSample;

  private RecyclerItemColorSamplePaletteEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionButton, @NonNull MaterialCardView cardview,
      @NonNull View colorSample) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.cardview = cardview;
    this.colorSample = colorSample;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemColorSamplePaletteEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemColorSamplePaletteEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the root it returns is always this item's. A parent,
    // if passed, only lends layout params.
    View root = inflater.inflate(R.layout.recycler_item_color_sample_palette_edit, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemColorSamplePaletteEditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run action_button, cardview, color_sample. id keeps the failing lookup, so the
    // exception names the first missing view, e.g. "pl.torvitec.colorharmony:id/action_button".
    missingId: {
      id = R.id.action_button;
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.cardview;
      MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.color_sample;
      // colorSample is typed as View, so whatever view carries this id is accepted; only its
      // absence fails.
      View colorSample = ViewBindings.findChildViewById(rootView, id);
      if (colorSample == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new RecyclerItemColorSamplePaletteEditBinding((ConstraintLayout) rootView, actionButton,
          cardview, colorSample);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
