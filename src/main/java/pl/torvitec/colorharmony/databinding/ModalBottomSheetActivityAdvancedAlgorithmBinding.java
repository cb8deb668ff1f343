/*
 * Gives typed access to the views of the modal_bottom_sheet_activity_advanced_algorithm layout,
 * whose root is a LinearLayout. Both inflate overloads inflate the layout, attach it by hand only
 * on request, and pass the root to bind. bind finds eight required children by id, two of them
 * RecyclerViews and two of app-specific view classes, and hands them to the private constructor. A
 * missing child makes bind throw a NullPointerException naming its id, so an instance exists only
 * when every field is set.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.NoInterceptScrollView;
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView;

public final class ModalBottomSheetActivityAdvancedAlgorithmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addAllButton;

  @NonNull
  public final RecyclerView algorithms;

  @NonNull
  public final TableLayout angleContainer;

  @NonNull
  public final SliderView angleSlider;

  @NonNull
  public final ConstraintLayout appBar;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final RecyclerView colorSamples;

  /**
   * For this field and angleSlider, the view with the id must be of the declared app class or a
   * subclass, since the assignment in bind casts to it.
   */
  @NonNull
  public final NoInterceptScrollView scrollView;

  /**
   * Called only from bind once all eight lookups succeed, so each field is non-null.
   */
  private ModalBottomSheetActivityAdvancedAlgorithmBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addAllButton, @NonNull RecyclerView algorithms,
      @NonNull TableLayout angleContainer, @NonNull SliderView angleSlider,
      @NonNull ConstraintLayout appBar, @NonNull ImageView cancelButton,
      @NonNull RecyclerView colorSamples, @NonNull NoInterceptScrollView scrollView) {
    this.rootView = rootView;
    this.addAllButton = addAllButton;
    this.algorithms = algorithms;
    this.angleContainer = angleContainer;
    this.angleSlider = angleSlider;
    this.appBar = appBar;
    this.cancelButton = cancelButton;
    this.colorSamples = colorSamples;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalBottomSheetActivityAdvancedAlgorithmBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params unless attachToParent is true, which then requires a
   * non-null parent.
   */
  @NonNull
  public static ModalBottomSheetActivityAdvancedAlgorithmBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.modal_bottom_sheet_activity_advanced_algorithm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalBottomSheetActivityAdvancedAlgorithmBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // The lookup order decides which id is named when several are missing: with both app_bar and
      // scrollView absent, the error names app_bar.
      id = R.id.add_all_button;
      ImageView addAllButton = ViewBindings.findChildViewById(rootView, id);
      if (addAllButton == null) {
        break missingId;
      }

      id = R.id.algorithms;
      RecyclerView algorithms = ViewBindings.findChildViewById(rootView, id);
      if (algorithms == null) {
        break missingId;
      }

      id = R.id.angle_container;
      TableLayout angleContainer = ViewBindings.findChildViewById(rootView, id);
      if (angleContainer == null) {
        break missingId;
      }

      id = R.id.angle_slider;
      SliderView angleSlider = ViewBindings.findChildViewById(rootView, id);
      if (angleSlider == null) {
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

      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
        break missingId;
      }

      // This id is camelCase, unlike the others here, so it must match scrollView exactly in the
      // layout XML.
      id = R.id.scrollView;
      NoInterceptScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast comes after all child lookups, so the root must be a LinearLayout, and a missing
      // child is reported before a wrong root type.
      return new ModalBottomSheetActivityAdvancedAlgorithmBinding((LinearLayout) rootView,
          addAllButton, algorithms, angleContainer, angleSlider, appBar, cancelButton,
          colorSamples, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, never after the successful return, and names the first missing
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
