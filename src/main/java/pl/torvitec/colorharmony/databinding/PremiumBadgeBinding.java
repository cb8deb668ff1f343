/*
 * Wraps the premium_badge layout, whose root is a MaterialCardView and which holds no child views.
 * inflate builds the layout, and bind only checks the root for null and casts it.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class PremiumBadgeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private PremiumBadgeBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the badge root itself. A given parent only
    // supplies layout params, and attaching is done by addView below.
    View root = inflater.inflate(R.layout.premium_badge, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBadgeBinding bind(@NonNull View rootView) {
    // This check runs even though the parameter is marked non-null, so a null root fails here with
    // the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a MaterialCardView.
    return new PremiumBadgeBinding((MaterialCardView) rootView);
  }
}
