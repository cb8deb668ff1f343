/*
 * Binds the activity_color_camera layout, exposing a CameraX PreviewView, a RecyclerView and two
 * floating action buttons under a ConstraintLayout root. inflate builds the tree and calls bind,
 * which looks up the four children by ID. bind constructs the holder only if all four are found;
 * otherwise it throws a NullPointerException naming the first one absent.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.torvitec.colorharmony.R;

public final class ActivityColorCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final FloatingActionButton cancelButton;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final FloatingActionButton saveButton;

  /**
   * Called only from bind, once all four lookups have succeeded.
   */
  private ActivityColorCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull FloatingActionButton cancelButton,
      @NonNull RecyclerView colorSamples, @NonNull FloatingActionButton saveButton) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.cancelButton = cancelButton;
    this.colorSamples = colorSamples;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent, the root's layout parameters from the XML are not
    // applied to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters only; addView below needs it non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_color_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * IDs are checked in the order camera_preview, cancel_button, color_samples, save_button. For
   * example, with cancel_button and color_samples missing, the message names cancel_button.
   */
  @NonNull
  public static ActivityColorCameraBinding bind(@NonNull View rootView) {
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

      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      id = R.id.save_button;
      FloatingActionButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every child is found, so a wrong root type
      // throws ClassCastException only then.
      return new ActivityColorCameraBinding((ConstraintLayout) rootView, cameraPreview, cancelButton,
          colorSamples, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
