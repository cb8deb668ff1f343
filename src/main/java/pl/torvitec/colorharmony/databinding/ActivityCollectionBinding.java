/*
 * Binds the activity_collection layout, exposing its palettes_list RecyclerView. inflate builds
 * the tree and passes the root to bind, which requires that RecyclerView below a ConstraintLayout
 * root. If palettes_list is absent, bind throws a NullPointerException with the resource name.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class ActivityCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView palettesList;

  private ActivityCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView palettesList) {
    this.rootView = rootView;
    this.palettesList = palettesList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step, so the parent only provides layout parameters and must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollectionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.palettes_list;
      RecyclerView palettesList = ViewBindings.findChildViewById(rootView, id);
      if (palettesList == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new ActivityCollectionBinding((ConstraintLayout) rootView, palettesList);
    }
    // Reached only through the break, so id still holds palettes_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
