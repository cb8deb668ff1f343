/*
 * Binds the fragment_favourites layout to typed fields. Both inflate overloads inflate the layout
 * and pass its root to bind, which resolves six child views by id before it constructs the
 * binding. A missing view stops binding with a NullPointerException carrying its resource name,
 * and bind requires the root to be a ConstraintLayout. Along with the list and its refresh
 * container, it exposes an empty-state group and a FabMenuCoordinatorLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.views.FabMenuCoordinatorLayout;

public final class FragmentFavouritesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyListEngage;

  @NonNull
  public final ImageView emptyListIcon;

  @NonNull
  public final TextView emptyListText;

  @NonNull
  public final FabMenuCoordinatorLayout fabMenu;

  @NonNull
  public final RecyclerView palettesList;

  @NonNull
  public final SwipeRefreshLayout palettesListContainer;

  /**
   * Private, and called only from bind after all six lookups succeed, so no field can be null.
   */
  private FragmentFavouritesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyListEngage, @NonNull ImageView emptyListIcon,
      @NonNull TextView emptyListText, @NonNull FabMenuCoordinatorLayout fabMenu,
      @NonNull RecyclerView palettesList,
      @NonNull SwipeRefreshLayout palettesListContainer) {
    this.rootView = rootView;
    this.emptyListEngage = emptyListEngage;
    this.emptyListIcon = emptyListIcon;
    this.emptyListText = emptyListText;
    this.fabMenu = fabMenu;
    this.palettesList = palettesList;
    this.palettesListContainer = palettesListContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavouritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching the root; parent only provides layout params for it.
    View root = inflater.inflate(R.layout.fragment_favourites, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavouritesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Only the first missing view in lookup order is reported; if fab_menu and palettes_list are
    // both absent, the exception names fab_menu.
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

      // Casting throws ClassCastException when the bound root is not a ConstraintLayout.
      return new FragmentFavouritesBinding((ConstraintLayout) rootView, emptyListEngage,
          emptyListIcon, emptyListText, fabMenu, palettesList, palettesListContainer);
    }
    // The name comes back as package:type/entry, which lets the message identify the missing id
    // without decoding its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
