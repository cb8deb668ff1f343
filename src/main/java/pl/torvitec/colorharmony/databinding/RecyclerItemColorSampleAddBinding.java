/*
 * Binds the recycler_item_color_sample_add layout. inflate builds the view tree, and bind finds an
 * add icon ImageView and a MaterialCardView under the ConstraintLayout root. The root is also
 * exposed as constraint, so only two lookups can fail, and the first missing one is reported by
 * resource name.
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

public final class RecyclerItemColorSampleAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final MaterialCardView cardview;

  @NonNull
  public final ConstraintLayout constraint;

  private RecyclerItemColorSampleAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addIcon, @NonNull MaterialCardView cardview,
      @NonNull ConstraintLayout constraint) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.cardview = cardview;
    this.constraint = constraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemColorSampleAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemColorSampleAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is always this layout's root. A parent, if
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.recycler_item_color_sample_add, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemColorSampleAddBinding bind(@NonNull View rootView) {
    int id;
    // add_icon is checked before cardview, so with both absent id stays at add_icon and the
    // message ends "pl.torvitec.colorharmony:id/add_icon".
    missingId: {
      id = R.id.add_icon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.cardview;
      MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      // constraint is the root view itself and needs no lookup. A root of another type throws
      // ClassCastException here.
      ConstraintLayout constraint = (ConstraintLayout) rootView;

      // rootView and constraint refer to the same ConstraintLayout.
      return new RecyclerItemColorSampleAddBinding((ConstraintLayout) rootView, addIcon, cardview,
          constraint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
