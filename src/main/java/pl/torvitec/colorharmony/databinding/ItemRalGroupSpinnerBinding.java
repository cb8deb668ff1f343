/*
 * Wraps the item_ral_group_spinner layout, whose root is itself a TextView, so bind has no child
 * lookups and only checks for null and casts.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.torvitec.colorharmony.R;

public final class ItemRalGroupSpinnerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemRalGroupSpinnerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRalGroupSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRalGroupSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ral_group_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRalGroupSpinnerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this explicit test turns a null argument into a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than TextView fails here with ClassCastException.
    return new ItemRalGroupSpinnerBinding((TextView) rootView);
  }
}
