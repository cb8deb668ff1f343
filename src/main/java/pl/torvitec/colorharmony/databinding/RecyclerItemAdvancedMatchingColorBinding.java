/*
 * Binds the recycler_item_advanced_matching_color layout. inflate builds the view tree, and bind
 * finds an action ImageView, a MaterialCardView and a color sample view under the ConstraintLayout
 * root. A complete binding is built only when all three are found; the first one missing is
 * reported by resource name. The views are the same three that
 * RecyclerItemColorSamplePaletteEditBinding binds from its own layout.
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

public final class RecyclerItemAdvancedMatchingColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final MaterialCardView cardview;

  @NonNull
  public final View colorSample;

  private RecyclerItemAdvancedMatchingColorBinding(@NonNull ConstraintLayout rootView,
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
  public static RecyclerItemAdvancedMatchingColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemAdvancedMatchingColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the item root. A non-null parent only supplies
    // layout params, and attaching is done by addView below.
    View root = inflater.inflate(R.layout.recycler_item_advanced_matching_color, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemAdvancedMatchingColorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order action_button, cardview, color_sample, and each sets id first. If
    // both cardview and color_sample are absent, id stops at cardview, and the message ends
    // "pl.torvitec.colorharmony:id/cardview".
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
      // colorSample is typed as plain View, so any view class under this id is accepted and only a
      // missing view can fail.
      View colorSample = ViewBindings.findChildViewById(rootView, id);
      if (colorSample == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new RecyclerItemAdvancedMatchingColorBinding((ConstraintLayout) rootView, actionButton,
          cardview, colorSample);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
