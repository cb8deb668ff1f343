/*
 * Binds the recycler_item_collection_palette_sample layout, whose ConstraintLayout root is exposed
 * both through getRoot and as paletteSample. bind looks up only one child, the colorSamples
 * RecyclerView. A missing colorSamples view is reported by its resource name.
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

public final class RecyclerItemCollectionPaletteSampleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final ConstraintLayout paletteSample;

  private RecyclerItemCollectionPaletteSampleBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView colorSamples, @NonNull ConstraintLayout paletteSample) {
    this.rootView = rootView;
    this.colorSamples = colorSamples;
    this.paletteSample = paletteSample;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemCollectionPaletteSampleBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemCollectionPaletteSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root without attaching it. A non-null parent only supplies
    // layout params, and addView below attaches when asked.
    View root = inflater.inflate(R.layout.recycler_item_collection_palette_sample, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemCollectionPaletteSampleBinding bind(@NonNull View rootView) {
    int id;
    // colorSamples is the only lookup, so a failure always names color_samples, as in
    // "pl.torvitec.colorharmony:id/color_samples".
    missingId: {
      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      // paletteSample is the root itself rather than a looked-up child, so it can never be
      // missing. A non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout paletteSample = (ConstraintLayout) rootView;

      // rootView and paletteSample hold the same object.
      return new RecyclerItemCollectionPaletteSampleBinding((ConstraintLayout) rootView, colorSamples,
          paletteSample);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
