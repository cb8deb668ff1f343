/*
 * Wraps the CMYK chooser layout, whose root is a TableLayout, in a binding with no child fields.
 * inflate loads R.layout.fragment_color_chooser_cmyk and bind only null-checks and casts the root,
 * so no child view is looked up or checked here.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.torvitec.colorharmony.R;

public final class FragmentColorChooserCmykBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  private FragmentColorChooserCmykBinding(@NonNull TableLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorChooserCmykBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorChooserCmykBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_color_chooser_cmyk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorChooserCmykBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null root fails at once with the message "rootView", before the
    // cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TableLayout fails here with a ClassCastException; no child ids are
    // checked.
    return new FragmentColorChooserCmykBinding((TableLayout) rootView);
  }
}
