/*
 * Inflates the activity_manual layout, or wraps one already inflated, and exposes the colour
 * chooser, sample list, name field and action buttons as typed fields. Both inflate overloads end
 * in bind, which searches under the root for each child ID in turn and throws a
 * NullPointerException naming the first one not found. Only when every lookup succeeds does bind
 * call the private constructor. The object holds nothing but these final references.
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

/**
 * Holds the views of R.layout.activity_manual. The root must be a ConstraintLayout containing all
 * the child views looked up in bind.
 */
public final class ActivityManualBinding implements ViewBinding {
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

  /**
   * Not found by ID: bind casts the root itself into this field, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final EditText paletteName;

  @NonNull
  public final ImageView randomButton;

  @NonNull
  public final ImageView reorderButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView trashContainer;

  /**
   * Private, so bind is the only caller, and it calls this only after all nine child lookups
   * succeed; that is what keeps the non-null annotations true.
   */
  private ActivityManualBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView cameraButton,
      @NonNull ColorChooserView colorChooser, @NonNull RecyclerView colorSamples,
      @NonNull ConstraintLayout mainView, @NonNull EditText paletteName,
      @NonNull ImageView randomButton, @NonNull ImageView reorderButton,
      @NonNull ImageView shareButton, @NonNull ImageView trashContainer) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.cameraButton = cameraButton;
    this.colorChooser = colorChooser;
    this.colorSamples = colorSamples;
    this.mainView = mainView;
    this.paletteName = paletteName;
    this.randomButton = randomButton;
    this.reorderButton = reorderButton;
    this.shareButton = shareButton;
    this.trashContainer = trashContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams of the parent's type while
    // returning the layout's own root for bind. If attachToParent is true, parent must be non-null
    // for addView below.
    View root = inflater.inflate(R.layout.activity_manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in field order. The error names the first missing ID.
    missingId: {
      // For example, with bottom_bar and camera_button present but color_chooser absent, id holds
      // R.id.color_chooser at the break. The message then ends with a name of the form
      // package:id/color_chooser.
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

      // Throws ClassCastException if the root is not a ConstraintLayout. This runs after four
      // lookups, so a wrongly typed root that also lacks one of those four children fails with the
      // NullPointerException instead.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.palette_name;
      EditText paletteName = ViewBindings.findChildViewById(rootView, id);
      if (paletteName == null) {
        break missingId;
      }

      id = R.id.random_button;
      ImageView randomButton = ViewBindings.findChildViewById(rootView, id);
      if (randomButton == null) {
        break missingId;
      }

      id = R.id.reorder_button;
      ImageView reorderButton = ViewBindings.findChildViewById(rootView, id);
      if (reorderButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.trash_container;
      ImageView trashContainer = ViewBindings.findChildViewById(rootView, id);
      if (trashContainer == null) {
        break missingId;
      }

      // This second cast of the same root fills rootView, so mainView and rootView end up as one
      // object.
      return new ActivityManualBinding((ConstraintLayout) rootView, bottomBar, cameraButton,
          colorChooser, colorSamples, mainView, paletteName, randomButton, reorderButton,
          shareButton, trashContainer);
    }
    // getResourceName turns the numeric ID left in id into its readable package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
