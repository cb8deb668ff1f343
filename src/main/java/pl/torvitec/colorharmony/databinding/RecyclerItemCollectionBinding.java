/*
 * Binds the recycler_item_collection layout. inflate builds it, and bind finds a MaterialCardView,
 * a collection name label, a nested RecyclerView of palettes and a palette count label under the
 * ConstraintLayout root. The four lookups run in a fixed order and stop at the first missing view,
 * which is reported by resource name. Only when all are present are they stored in final fields
 * with the root.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardview;

  @NonNull
  public final TextView collectionName;

  @NonNull
  public final RecyclerView palettes;

  @NonNull
  public final TextView palettesCount;

  private RecyclerItemCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardview, @NonNull TextView collectionName,
      @NonNull RecyclerView palettes, @NonNull TextView palettesCount) {
    this.rootView = rootView;
    this.cardview = cardview;
    this.collectionName = collectionName;
    this.palettes = palettes;
    this.palettesCount = palettesCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the item. A given parent only supplies layout params, and
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.recycler_item_collection, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemCollectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cardview, collection_name, palettes, palettes_count, each setting id first. With
    // palettes and palettes_count both missing, the break leaves id at palettes, so the message
    // ends "pl.torvitec.colorharmony:id/palettes".
    missingId: {
      id = R.id.cardview;
      MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.collection_name;
      TextView collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      id = R.id.palettes;
      // palettes is a RecyclerView nested inside this item. bind only finds it and sets nothing on
      // it, such as an adapter or layout manager.
      RecyclerView palettes = ViewBindings.findChildViewById(rootView, id);
      if (palettes == null) {
        break missingId;
      }

      id = R.id.palettes_count;
      TextView palettesCount = ViewBindings.findChildViewById(rootView, id);
      if (palettesCount == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException here.
      return new RecyclerItemCollectionBinding((ConstraintLayout) rootView, cardview, collectionName,
          palettes, palettesCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
