/*
 * Binds the activity_collection_details layout, whose CoordinatorLayout root holds seven views
 * looked up by ID, among them a SwipeRefreshLayout, a RecyclerView and a FabMenuCoordinatorLayout.
 * Here main_view is found as a descendant, not taken from the root. After all lookups succeed,
 * bind casts the root once and stores it twice. The first absent ID aborts with a
 * NullPointerException naming it, so a holder exists only when every view is found.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.FabMenuCoordinatorLayout;

public final class ActivityCollectionDetailsBinding implements ViewBinding {
  /**
   * Backs getRoot; the trailing underscore separates it from the public rootView field, which
   * holds the same object.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final ConstraintLayout emptyListEngage;

  @NonNull
  public final ImageView emptyListIcon;

  @NonNull
  public final TextView emptyListText;

  @NonNull
  public final FabMenuCoordinatorLayout fabMenu;

  /**
   * Unlike the other bindings in this package, this is a child found by the main_view ID, not the
   * root.
   */
  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final RecyclerView palettesList;

  @NonNull
  public final SwipeRefreshLayout palettesListContainer;

  /**
   * Public alias of the root, set from the same cast as rootView_, so callers can use it or
   * getRoot interchangeably.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  private ActivityCollectionDetailsBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull ConstraintLayout emptyListEngage, @NonNull ImageView emptyListIcon,
      @NonNull TextView emptyListText, @NonNull FabMenuCoordinatorLayout fabMenu,
      @NonNull ConstraintLayout mainView, @NonNull RecyclerView palettesList,
      @NonNull SwipeRefreshLayout palettesListContainer, @NonNull CoordinatorLayout rootView) {
    this.rootView_ = rootView_;
    this.emptyListEngage = emptyListEngage;
    this.emptyListIcon = emptyListIcon;
    this.emptyListText = emptyListText;
    this.fabMenu = fabMenu;
    this.mainView = mainView;
    this.palettesList = palettesList;
    this.palettesListContainer = palettesListContainer;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityCollectionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collection_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in field order from empty_list_engage to palettes_list_container. For example, with
   * fab_menu and palettes_list both gone, the exception names fab_menu.
   */
  @NonNull
  public static ActivityCollectionDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.empty_list_engage;
      ConstraintLayout emptyListEngage = ViewBindings.findChildViewById(rootView, id);
      if (emptyListEngage == null) {
        break missingId;
      }

      id = R.id.empty_list_icon;
      ImageView emptyListIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyListIcon == null) {
        break missingId;
      }

      id = R.id.empty_list_text;
      TextView emptyListText = ViewBindings.findChildViewById(rootView, id);
      if (emptyListText == null) {
        break missingId;
      }

      id = R.id.fab_menu;
      FabMenuCoordinatorLayout fabMenu = ViewBindings.findChildViewById(rootView, id);
      if (fabMenu == null) {
        break missingId;
      }

      // Looked up like any other child, so the root must contain a separate view with this ID.
      id = R.id.main_view;
      ConstraintLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.palettes_list;
      RecyclerView palettesList = ViewBindings.findChildViewById(rootView, id);
      if (palettesList == null) {
        break missingId;
      }

      id = R.id.palettes_list_container;
      SwipeRefreshLayout palettesListContainer = ViewBindings.findChildViewById(rootView, id);
      if (palettesListContainer == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a wrong root type shows up as
      // ClassCastException only when every child is present.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      // The same cast root fills both the private rootView_ and the public rootView parameters.
      return new ActivityCollectionDetailsBinding(rootView_, emptyListEngage,
          emptyListIcon, emptyListText, fabMenu, mainView, palettesList, palettesListContainer,
          (CoordinatorLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
