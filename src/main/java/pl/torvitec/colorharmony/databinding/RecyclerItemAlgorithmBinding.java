/*
 * Binds the recycler_item_algorithm layout, a MaterialCardView root holding an image, a name label
 * and a LinearLayout container. inflate builds the layout and hands its root to bind. bind looks
 * up the three children in turn and stops at the first missing one. Otherwise it stores them with
 * the root in final fields, so callers set the image and name through the public fields and reach
 * the card through getRoot.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class RecyclerItemAlgorithmBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView algorithmImage;

  @NonNull
  public final TextView algorithmName;

  @NonNull
  public final LinearLayout container;

  private RecyclerItemAlgorithmBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView algorithmImage, @NonNull TextView algorithmName,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.algorithmImage = algorithmImage;
    this.algorithmName = algorithmName;
    this.container = container;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerItemAlgorithmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemAlgorithmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is asked not to attach, so it always returns the card root. A parent, if given,
    // only provides layout params.
    View root = inflater.inflate(R.layout.recycler_item_algorithm, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemAlgorithmBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out leaves id on the missing view, e.g.
    // "pl.torvitec.colorharmony:id/algorithm_image". A view found under an id but of the wrong class
    // throws ClassCastException at its assignment instead.
    missingId: {
      id = R.id.algorithm_image;
      ImageView algorithmImage = ViewBindings.findChildViewById(rootView, id);
      if (algorithmImage == null) {
        break missingId;
      }

      id = R.id.algorithm_name;
      TextView algorithmName = ViewBindings.findChildViewById(rootView, id);
      if (algorithmName == null) {
        break missingId;
      }

      // container is looked up under the card root by its own id, so it is a separate view from
      // the MaterialCardView returned by getRoot.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, unlike the ConstraintLayout roots of most other item
      // bindings, or this cast throws ClassCastException.
      return new RecyclerItemAlgorithmBinding((MaterialCardView) rootView, algorithmImage,
          algorithmName, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
