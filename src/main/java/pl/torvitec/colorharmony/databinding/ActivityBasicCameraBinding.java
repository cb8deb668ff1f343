/*
 * Binds the activity_basic_camera layout, whose views include a CameraX PreviewView, two floating
 * action buttons, a MaterialCardView and an ImageView. inflate creates the tree and defers to
 * bind, which fetches five child views by ID and uses the root itself as mainView. bind builds the
 * holder only when all five exist; otherwise it throws a NullPointerException naming the first
 * absent ID. The root must be a ConstraintLayout.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.torvitec.colorharmony.R;

public final class ActivityBasicCameraBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same object as mainView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final FloatingActionButton cancelButton;

  @NonNull
  public final MaterialCardView cardview;

  @NonNull
  public final ImageView colorSample;

  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final FloatingActionButton saveButton;

  /**
   * Reached only from bind, with every argument already checked for null.
   */
  private ActivityBasicCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull FloatingActionButton cancelButton,
      @NonNull MaterialCardView cardview, @NonNull ImageView colorSample,
      @NonNull ConstraintLayout mainView, @NonNull FloatingActionButton saveButton) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.cancelButton = cancelButton;
    this.cardview = cardview;
    this.colorSample = colorSample;
    this.mainView = mainView;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasicCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_basic_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is camera_preview, cancel_button, cardview, color_sample, save_button, and this
   * order fixes the reported ID. For example, with cardview and save_button both absent, the
   * message names cardview.
   */
  @NonNull
  public static ActivityBasicCameraBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      FloatingActionButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardview;
      MaterialCardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.color_sample;
      ImageView colorSample = ViewBindings.findChildViewById(rootView, id);
      if (colorSample == null) {
        break missingId;
      }

      // Cast rather than looked up, so a root of another type throws ClassCastException here,
      // before save_button is checked.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.save_button;
      FloatingActionButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new ActivityBasicCameraBinding((ConstraintLayout) rootView, cameraPreview, cancelButton,
          cardview, colorSample, mainView, saveButton);
    }
    // The numeric ID is rendered as its full resource name so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
