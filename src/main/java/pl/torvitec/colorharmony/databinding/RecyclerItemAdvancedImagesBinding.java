/*
 * Binds the recycler_item_advanced_images layout, whose root view is itself the RecyclerView
 * exposed as images. Because of that, bind performs no child lookup and cannot report a missing
 * id; it only checks the root for null and casts it.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemAdvancedImagesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView images;

  private RecyclerItemAdvancedImagesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView images) {
    this.rootView = rootView;
    this.images = images;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemAdvancedImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemAdvancedImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. A parent, if given, only supplies layout params, and
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.recycler_item_advanced_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemAdvancedImagesBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the images list itself. A root of any other type throws ClassCastException here.
    RecyclerView images = (RecyclerView) rootView;

    // rootView and images refer to the same RecyclerView object, so getRoot() and images return
    // the same view.
    return new RecyclerItemAdvancedImagesBinding((RecyclerView) rootView, images);
  }
}
