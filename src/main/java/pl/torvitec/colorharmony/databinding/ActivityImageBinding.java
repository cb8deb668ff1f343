/*
 * Inflates the activity_image layout, or wraps one already inflated, and exposes its views as
 * typed fields. Both inflate overloads end in bind, which searches under the root for each child
 * ID in turn, stops at the first one not found and throws a NullPointerException naming it. Only
 * when every lookup succeeds does bind call the private constructor, so no binding exists with a
 * missing view. The object holds nothing but these final references.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorModeSwitcherView;

/**
 * Holds the views of R.layout.activity_image. The root must be a ConstraintLayout containing all
 * the child views looked up in bind.
 */
public final class ActivityImageBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as mainView, since bind fills both by casting the
   * view it was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView cameraButton;

  @NonNull
  public final ColorModeSwitcherView colorModeSwitcher;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final ImageView galleryButton;

  @NonNull
  public final ImageView image;

  /**
   * Not found by ID: bind casts the root itself into this field.
   */
  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final EditText paletteName;

  @NonNull
  public final ImageView preferencesButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView shareButton;

  /**
   * Private, so bind is the only caller, and it calls this only after all ten child lookups
   * succeed; that is what keeps the non-null annotations true.
   */
  private ActivityImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView cameraButton,
      @NonNull ColorModeSwitcherView colorModeSwitcher, @NonNull RecyclerView colorSamples,
      @NonNull ImageView galleryButton, @NonNull ImageView image,
      @NonNull ConstraintLayout mainView, @NonNull EditText paletteName,
      @NonNull ImageView preferencesButton, @NonNull ProgressBar progressBar,
      @NonNull ImageView shareButton) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.cameraButton = cameraButton;
    this.colorModeSwitcher = colorModeSwitcher;
    this.colorSamples = colorSamples;
    this.galleryButton = galleryButton;
    this.image = image;
    this.mainView = mainView;
    this.paletteName = paletteName;
    this.preferencesButton = preferencesButton;
    this.progressBar = progressBar;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become LayoutParams of the
    // parent's type. Attach stays false so the inflater returns the layout's own root rather than
    // the parent, and bind gets the view it expects.
    View root = inflater.inflate(R.layout.activity_image, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in field order. The error names the first missing ID.
    missingId: {
      // For example, if bottom_bar is found but camera_button is not, id still holds
      // R.id.camera_button when the block is left. The error then reads "Missing required view
      // with ID: " followed by a name of the form package:id/camera_button.
      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.camera_button;
      ImageView cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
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

      id = R.id.gallery_button;
      ImageView galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. This runs only after six
      // lookups, so a wrongly typed root that also lacks bottom_bar fails with the
      // NullPointerException instead.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.palette_name;
      EditText paletteName = ViewBindings.findChildViewById(rootView, id);
      if (paletteName == null) {
        break missingId;
      }

      id = R.id.preferences_button;
      ImageView preferencesButton = ViewBindings.findChildViewById(rootView, id);
      if (preferencesButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      return new ActivityImageBinding((ConstraintLayout) rootView, bottomBar, cameraButton,
          colorModeSwitcher, colorSamples, galleryButton, image, mainView, paletteName,
          preferencesButton, progressBar, shareButton);
    }
    // getResourceName turns the numeric ID left in id into its readable package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
