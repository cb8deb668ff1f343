/*
 * Wraps the activity_aco layout so callers reach its RecyclerView without their own lookups.
 * Either inflate overload builds the view tree and passes its root to bind. bind checks that
 * color_samples exists below the root and that the root is a LinearLayout before it builds the
 * holder. If color_samples is absent, bind throws a NullPointerException naming the resource.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;

public final class ActivityAcoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView colorSamples;

  private ActivityAcoBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView colorSamples) {
    this.rootView = rootView;
    this.colorSamples = colorSamples;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAcoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching is done separately below, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_aco, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcoBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      // The holder is built only after the lookup succeeds; a root that is not a LinearLayout
      // fails here with a ClassCastException.
      return new ActivityAcoBinding((LinearLayout) rootView, colorSamples);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
