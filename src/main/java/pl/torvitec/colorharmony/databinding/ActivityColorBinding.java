/*
 * Binds the activity_color layout: a ConstraintLayout root with a bottom bar, several ImageView
 * buttons, a ColorChooserView, a RecyclerView and an EditText with ID palette_name. inflate
 * creates the tree and calls bind, which finds eight children by ID and takes the root itself as
 * mainView. bind builds the holder only when every lookup succeeds; otherwise the first absent ID
 * is reported in a NullPointerException.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView;

public final class ActivityColorBinding implements ViewBinding {
  /**
   * Returned by getRoot and also stored as mainView; both reference one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView cameraButton;

  @NonNull
  public final ColorChooserView colorChooser;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final EditText paletteName;

  @NonNull
  public final ImageView preferencesButton;

  @NonNull
  public final ImageView randomButton;

  @NonNull
  public final ImageView shareButton;

  private ActivityColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView cameraButton,
      @NonNull ColorChooserView colorChooser, @NonNull RecyclerView colorSamples,
      @NonNull ConstraintLayout mainView, @NonNull EditText paletteName,
      @NonNull ImageView preferencesButton, @NonNull ImageView randomButton,
      @NonNull ImageView shareButton) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.cameraButton = cameraButton;
    this.colorChooser = colorChooser;
    this.colorSamples = colorSamples;
    this.mainView = mainView;
    this.paletteName = paletteName;
    this.preferencesButton = preferencesButton;
    this.randomButton = randomButton;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater has no container to resolve the root's layout attributes
   * against, and nothing is attached.
   */
  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is a separate step so that bind always receives the layout's own root rather than
    // the parent. The parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters only for the message: with both camera_button and share_button absent,
   * camera_button is named because it is checked first.
   */
  @NonNull
  public static ActivityColorBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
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

      id = R.id.color_chooser;
      ColorChooserView colorChooser = ViewBindings.findChildViewById(rootView, id);
      if (colorChooser == null) {
        break missingId;
      }

      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      // A cast, not a lookup, so a root of another type throws ClassCastException here even if
      // palette_name and the later views are present.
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

      id = R.id.random_button;
      ImageView randomButton = ViewBindings.findChildViewById(rootView, id);
      if (randomButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // The root reaches the holder twice: once as the root and once, through mainView, as a
      // field.
      return new ActivityColorBinding((ConstraintLayout) rootView, bottomBar, cameraButton,
          colorChooser, colorSamples, mainView, paletteName, preferencesButton, randomButton,
          shareButton);
    }
    // getResourceName gives the package-qualified name of the ID left in id by the break, and
    // throws Resources.NotFoundException if the ID is not defined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
