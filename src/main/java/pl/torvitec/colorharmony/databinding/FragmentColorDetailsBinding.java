/*
 * Holds typed, non-null references to the views of the fragment_color_details layout, so callers
 * avoid repeated id lookups. Both inflate overloads inflate that layout and hand its root to bind,
 * which looks up all twenty-four child views by id and only then calls the private constructor. An
 * instance therefore exists only when every view was found. A missing view aborts binding with a
 * NullPointerException naming its resource, and a root that is not a CoordinatorLayout fails the
 * cast in bind. The object keeps no state beyond these final references.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class FragmentColorDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, already typed as the layout's root class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public view field is final and set once by the constructor, and each matches one id in
   * the layout; for example colorB comes from R.id.color_b and removeButton from
   * R.id.remove_button.
   */
  @NonNull
  public final TextView colorB;

  @NonNull
  public final TextView colorC;

  @NonNull
  public final ImageButton colorCopy;

  @NonNull
  public final TextView colorG;

  @NonNull
  public final TextView colorH;

  @NonNull
  public final TextView colorK;

  @NonNull
  public final TextView colorM;

  @NonNull
  public final TextView colorR;

  @NonNull
  public final TextView colorS;

  @NonNull
  public final ConstraintLayout colorSample;

  @NonNull
  public final MaterialCardView colorSampleCardView;

  @NonNull
  public final TextView colorV;

  @NonNull
  public final TextView colorValue;

  @NonNull
  public final TextView colorY;

  @NonNull
  public final Button createPaletteButton;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final TextView ralCode;

  @NonNull
  public final ImageButton ralColorCopy;

  @NonNull
  public final ConstraintLayout ralColorSample;

  @NonNull
  public final MaterialCardView ralColorSampleCardView;

  @NonNull
  public final TextView ralName;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final ImageButton reorderButton;

  private FragmentColorDetailsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView colorB,
      @NonNull TextView colorC, @NonNull ImageButton colorCopy, @NonNull TextView colorG,
      @NonNull TextView colorH, @NonNull TextView colorK, @NonNull TextView colorM,
      @NonNull TextView colorR, @NonNull TextView colorS, @NonNull ConstraintLayout colorSample,
      @NonNull MaterialCardView colorSampleCardView, @NonNull TextView colorV,
      @NonNull TextView colorValue, @NonNull TextView colorY,
      @NonNull Button createPaletteButton, @NonNull LinearLayout detailsContainer,
      @NonNull ImageButton editButton, @NonNull TextView ralCode,
      @NonNull ImageButton ralColorCopy, @NonNull ConstraintLayout ralColorSample,
      @NonNull MaterialCardView ralColorSampleCardView, @NonNull TextView ralName,
      @NonNull ImageButton removeButton, @NonNull ImageButton reorderButton) {
    this.rootView = rootView;
    this.colorB = colorB;
    this.colorC = colorC;
    this.colorCopy = colorCopy;
    this.colorG = colorG;
    this.colorH = colorH;
    this.colorK = colorK;
    this.colorM = colorM;
    this.colorR = colorR;
    this.colorS = colorS;
    this.colorSample = colorSample;
    this.colorSampleCardView = colorSampleCardView;
    this.colorV = colorV;
    this.colorValue = colorValue;
    this.colorY = colorY;
    this.createPaletteButton = createPaletteButton;
    this.detailsContainer = detailsContainer;
    this.editButton = editButton;
    this.ralCode = ralCode;
    this.ralColorCopy = ralColorCopy;
    this.ralColorSample = ralColorSample;
    this.ralColorSampleCardView = ralColorSampleCardView;
    this.ralName = ralName;
    this.removeButton = removeButton;
    this.reorderButton = reorderButton;
  }

  /**
   * Returns the same view that bind received, so repeated calls give one instance rather than a
   * fresh inflation.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot take layout params for the root from a container, so the
   * caller has to attach the root and give it params itself.
   */
  @NonNull
  public static FragmentColorDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root; parent only supplies layout params
    // here, and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_color_details, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing the exception comes with the root already
    // added to parent.
    return bind(root);
  }

  /**
   * Does not inflate anything: it works on any view whose subtree holds the required ids, such as
   * a root inflated elsewhere.
   */
  @NonNull
  public static FragmentColorDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labeled block lets a failed lookup jump straight to the error path with id still holding
    // the failing view's id. Lookups run in field-name order, so when color_c and ral_name are
    // both absent, the message names color_c only.
    missingId: {
      id = R.id.color_b;
      TextView colorB = ViewBindings.findChildViewById(rootView, id);
      if (colorB == null) {
        break missingId;
      }

      id = R.id.color_c;
      TextView colorC = ViewBindings.findChildViewById(rootView, id);
      if (colorC == null) {
        break missingId;
      }

      id = R.id.color_copy;
      ImageButton colorCopy = ViewBindings.findChildViewById(rootView, id);
      if (colorCopy == null) {
        break missingId;
      }

      id = R.id.color_g;
      TextView colorG = ViewBindings.findChildViewById(rootView, id);
      if (colorG == null) {
        break missingId;
      }

      id = R.id.color_h;
      TextView colorH = ViewBindings.findChildViewById(rootView, id);
      if (colorH == null) {
        break missingId;
      }

      id = R.id.color_k;
      TextView colorK = ViewBindings.findChildViewById(rootView, id);
      if (colorK == null) {
        break missingId;
      }

      id = R.id.color_m;
      TextView colorM = ViewBindings.findChildViewById(rootView, id);
      if (colorM == null) {
        break missingId;
      }

      id = R.id.color_r;
      TextView colorR = ViewBindings.findChildViewById(rootView, id);
      if (colorR == null) {
        break missingId;
      }

      id = R.id.color_s;
      TextView colorS = ViewBindings.findChildViewById(rootView, id);
      if (colorS == null) {
        break missingId;
      }

      id = R.id.color_sample;
      ConstraintLayout colorSample = ViewBindings.findChildViewById(rootView, id);
      if (colorSample == null) {
        break missingId;
      }

      id = R.id.color_sample_card_view;
      MaterialCardView colorSampleCardView = ViewBindings.findChildViewById(rootView, id);
      if (colorSampleCardView == null) {
        break missingId;
      }

      id = R.id.color_v;
      TextView colorV = ViewBindings.findChildViewById(rootView, id);
      if (colorV == null) {
        break missingId;
      }

      id = R.id.color_value;
      TextView colorValue = ViewBindings.findChildViewById(rootView, id);
      if (colorValue == null) {
        break missingId;
      }

      id = R.id.color_y;
      TextView colorY = ViewBindings.findChildViewById(rootView, id);
      if (colorY == null) {
        break missingId;
      }

      id = R.id.create_palette_button;
      Button createPaletteButton = ViewBindings.findChildViewById(rootView, id);
      if (createPaletteButton == null) {
        break missingId;
      }

      id = R.id.details_container;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.ral_code;
      TextView ralCode = ViewBindings.findChildViewById(rootView, id);
      if (ralCode == null) {
        break missingId;
      }

      id = R.id.ral_color_copy;
      ImageButton ralColorCopy = ViewBindings.findChildViewById(rootView, id);
      if (ralColorCopy == null) {
        break missingId;
      }

      id = R.id.ral_color_sample;
      ConstraintLayout ralColorSample = ViewBindings.findChildViewById(rootView, id);
      if (ralColorSample == null) {
        break missingId;
      }

      id = R.id.ral_color_sample_card_view;
      MaterialCardView ralColorSampleCardView = ViewBindings.findChildViewById(rootView, id);
      if (ralColorSampleCardView == null) {
        break missingId;
      }

      id = R.id.ral_name;
      TextView ralName = ViewBindings.findChildViewById(rootView, id);
      if (ralName == null) {
        break missingId;
      }

      id = R.id.remove_button;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.reorder_button;
      ImageButton reorderButton = ViewBindings.findChildViewById(rootView, id);
      if (reorderButton == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups found a view. The cast throws ClassCastException
      // if rootView is not a CoordinatorLayout.
      return new FragmentColorDetailsBinding((CoordinatorLayout) rootView, colorB, colorC,
          colorCopy, colorG, colorH, colorK, colorM, colorR, colorS, colorSample,
          colorSampleCardView, colorV, colorValue, colorY, createPaletteButton, detailsContainer,
          editButton, ralCode, ralColorCopy, ralColorSample, ralColorSampleCardView, ralName,
          removeButton, reorderButton);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows which
    // id entry is absent rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException here reports a missing view, not a null argument, and callers
    // catching it can read the view's resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
