/*
 * Binds the modal_bottom_sheet_activity_advanced_new_image layout, whose root is a LinearLayout,
 * to eleven typed public fields. inflate creates the view tree and hands its root to bind. bind
 * finds each required child by ID in a fixed order and builds an instance only when every view is
 * present. Otherwise it throws with the name of the first missing ID.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorModeSwitcherView;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView;

public final class ModalBottomSheetActivityAdvancedNewImageBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout and returned by getRoot. All public fields are
   * descendants of it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public final field is assigned once from bind's lookup results and is never null once an
   * instance exists.
   */
  @NonNull
  public final ImageView addAllButton;

  @NonNull
  public final ConstraintLayout appBar;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final ColorModeSwitcherView colorModeSwitcher;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialCardView imageCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TableLayout quantityContainer;

  @NonNull
  public final SliderView quantitySlider;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. The constructor
   * itself just copies the references.
   */
  private ModalBottomSheetActivityAdvancedNewImageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addAllButton, @NonNull ConstraintLayout appBar,
      @NonNull ImageView cancelButton, @NonNull ColorModeSwitcherView colorModeSwitcher,
      @NonNull RecyclerView colorSamples, @NonNull ImageView deleteButton, @NonNull ImageView image,
      @NonNull MaterialCardView imageCard, @NonNull ProgressBar progressBar,
      @NonNull TableLayout quantityContainer, @NonNull SliderView quantitySlider) {
    this.rootView = rootView;
    this.addAllButton = addAllButton;
    this.appBar = appBar;
    this.cancelButton = cancelButton;
    this.colorModeSwitcher = colorModeSwitcher;
    this.colorSamples = colorSamples;
    this.deleteButton = deleteButton;
    this.image = image;
    this.imageCard = imageCard;
    this.progressBar = progressBar;
    this.quantityContainer = quantityContainer;
    this.quantitySlider = quantitySlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalBottomSheetActivityAdvancedNewImageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left unattached and without parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalBottomSheetActivityAdvancedNewImageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always disabled here so that the inflater returns the layout root and not
    // parent, while a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.modal_bottom_sheet_activity_advanced_new_image, parent, false);
    // A true flag with a null parent throws a NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalBottomSheetActivityAdvancedNewImageBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup break straight to the error path below with id set
    // to the ID that was missing. A view of an unexpected class under a required ID fails the cast
    // with ClassCastException rather than being reported as missing.
    missingId: {
      id = R.id.add_all_button;
      ImageView addAllButton = ViewBindings.findChildViewById(rootView, id);
      if (addAllButton == null) {
        break missingId;
      }

      id = R.id.app_bar;
      ConstraintLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.color_mode_switcher;
      ColorModeSwitcherView colorModeSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (colorModeSwitcher == null) {
        break missingId;
      }

      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Example: if image is absent but the six earlier views exist, id is left at R.id.image and
      // the exception names that resource. Views after it are never looked up.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_card;
      MaterialCardView imageCard = ViewBindings.findChildViewById(rootView, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.quantity_container;
      TableLayout quantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (quantityContainer == null) {
        break missingId;
      }

      id = R.id.quantity_slider;
      SliderView quantitySlider = ViewBindings.findChildViewById(rootView, id);
      if (quantitySlider == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout. Any other root type throws
      // ClassCastException even though every child was found.
      return new ModalBottomSheetActivityAdvancedNewImageBinding((LinearLayout) rootView,
          addAllButton, appBar, cancelButton, colorModeSwitcher, colorSamples, deleteButton, image,
          imageCard, progressBar, quantityContainer, quantitySlider);
    }
    // Converts the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The only failure path of bind. The method never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
