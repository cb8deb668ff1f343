/*
 * Binds the modal_collection_rename layout, whose root must be a ConstraintLayout, to a typed
 * EditText and TextInputLayout. inflate builds the tree and calls bind. bind finds both views by
 * ID and throws naming the first missing one.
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

public final class ModalCollectionRenameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText collectionName;

  @NonNull
  public final TextInputLayout collectionNameLayout;

  private ModalCollectionRenameBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText collectionName, @NonNull TextInputLayout collectionNameLayout) {
    this.rootView = rootView;
    this.collectionName = collectionName;
    this.collectionNameLayout = collectionNameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalCollectionRenameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalCollectionRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses false so the layout root is returned, with parent only lending layout parameters.
    // Attaching below happens on request and fails if parent is null.
    View root = inflater.inflate(R.layout.modal_collection_rename, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalCollectionRenameBinding bind(@NonNull View rootView) {
    int id;
    // collection_name is checked first. If both views are missing, the exception names only
    // collection_name.
    missingId: {
      id = R.id.collection_name;
      EditText collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      id = R.id.collection_name_layout;
      TextInputLayout collectionNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionNameLayout == null) {
        break missingId;
      }

      // Requires the bound view to be a ConstraintLayout. Any other type throws ClassCastException
      // here.
      return new ModalCollectionRenameBinding((ConstraintLayout) rootView, collectionName,
          collectionNameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The only failure path, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
