/*
 * Binds the views of the modal_color_rename layout to typed fields. Either inflate overload builds
 * the view tree from the layout and passes its root to bind. bind looks up the colorName EditText
 * and its surrounding TextInputLayout under the ConstraintLayout root and keeps them in final
 * fields. Callers reach the root through getRoot and the two views through the public fields.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import pl.torvitec.colorharmony.R;

public final class ModalColorRenameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText colorName;

  @NonNull
  public final TextInputLayout colorNameLayout;

  private ModalColorRenameBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText colorName, @NonNull TextInputLayout colorNameLayout) {
    this.rootView = rootView;
    this.colorName = colorName;
    this.colorNameLayout = colorNameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalColorRenameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to generate layout params for the root, and
    // the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalColorRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so it returns the layout's own root rather than the
    // parent. A non-null parent only supplies layout params here, and attaching is left to addView
    // below.
    View root = inflater.inflate(R.layout.modal_color_rename, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalColorRenameBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first missing view, e.g. "Missing
    // required view with ID: pl.torvitec.colorharmony:id/color_name".
    missingId: {
      id = R.id.color_name;
      EditText colorName = ViewBindings.findChildViewById(rootView, id);
      if (colorName == null) {
        break missingId;
      }

      id = R.id.color_name_layout;
      TextInputLayout colorNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorNameLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ModalColorRenameBinding((ConstraintLayout) rootView, colorName,
          colorNameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
