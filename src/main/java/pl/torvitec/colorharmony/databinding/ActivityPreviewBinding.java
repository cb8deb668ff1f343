/*
 * Inflates or wraps the activity_preview layout and exposes its root and its color_samples list.
 * bind performs one lookup under the root and throws a NullPointerException naming color_samples
 * when it is absent; otherwise it builds the binding.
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

/**
 * Holds the views of R.layout.activity_preview. The root must be a ConstraintLayout containing a
 * RecyclerView with ID color_samples.
 */
public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView colorSamples;

  /**
   * Not looked up: this is the root itself, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainView;

  private ActivityPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView colorSamples, @NonNull ConstraintLayout mainView) {
    this.rootView = rootView;
    this.colorSamples = colorSamples;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams of the parent's type, yet still
    // returns the inflated root for bind. attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in field order. The error names the first missing ID.
    missingId: {
      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root lacking color_samples fails with the
      // NullPointerException before any ClassCastException.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      return new ActivityPreviewBinding((ConstraintLayout) rootView, colorSamples, mainView);
    }
    // With only one lookup, id here is always R.id.color_samples.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
