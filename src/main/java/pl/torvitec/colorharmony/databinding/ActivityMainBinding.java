/*
 * Inflates or wraps the activity_main layout and exposes its app bar, toolbar, bottom navigation
 * and fragment container as typed fields. bind looks up four children by ID under the root and
 * throws a NullPointerException naming the first one missing. Only after all four are found does
 * it build the binding through the private constructor.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import pl.torvitec.colorharmony.R;

/**
 * Holds the views of R.layout.activity_main. The root has the ID root_view, so rootView_ and the
 * public rootView always hold that same ConstraintLayout.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Holds the NavHostFragment of the main navigation graph.
   */
  @NonNull
  public final FragmentContainerView navHostFragmentActivityMain;

  @NonNull
  public final BottomNavigationView navView;

  /**
   * Set from the same cast of the root as rootView_, so it is the very object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView_, @NonNull AppBarLayout appBar,
      @NonNull FragmentContainerView navHostFragmentActivityMain,
      @NonNull BottomNavigationView navView, @NonNull ConstraintLayout rootView,
      @NonNull Toolbar toolbar) {
    this.rootView_ = rootView_;
    this.appBar = appBar;
    this.navHostFragmentActivityMain = navHostFragmentActivityMain;
    this.navView = navView;
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams from the parent, while the
    // returned view stays the layout's own root, which bind needs. attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in field order. The error names the first missing ID.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // If app_bar is present but this lookup fails, id still holds
      // R.id.nav_host_fragment_activity_main, and the message ends with a name of the form
      // package:id/nav_host_fragment_activity_main.
      id = R.id.nav_host_fragment_activity_main;
      FragmentContainerView navHostFragmentActivityMain = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentActivityMain == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes after all four lookups. A root that is not a ConstraintLayout fails here
      // with ClassCastException, unless a child is also missing, in which case the
      // NullPointerException comes first.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      return new ActivityMainBinding(rootView_, appBar, navHostFragmentActivityMain, navView,
          (ConstraintLayout) rootView, toolbar);
    }
    // getResourceName turns the numeric ID left in id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
