/*
 * Wraps the collections screen's view tree so callers get typed references to its list, its
 * refresh container, the empty-state views and the menu layout. inflate loads
 * R.layout.fragment_collections and passes the root to bind, which looks up each id in a fixed
 * order and either builds the binding or throws naming the first missing id.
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

public final class FragmentCollectionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView collectionsList;

  /**
   * The list and its refresh container are found independently by id, so bind does not check how
   * they are nested in the layout.
   */
  @NonNull
  public final SwipeRefreshLayout collectionsListContainer;

  /**
   * Typed ConstraintLayout like the root, but it is a separate child found by its own id.
   */
  @NonNull
  public final ConstraintLayout emptyListEngage;

  @NonNull
  public final ImageView emptyListIcon;

  @NonNull
  public final TextView emptyListText;

  /**
   * A project-specific FabMenuCoordinatorLayout; the layout must declare that class under
   * R.id.fab_menu or the typed lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final FabMenuCoordinatorLayout fabMenu;

  private FragmentCollectionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView collectionsList,
      @NonNull SwipeRefreshLayout collectionsListContainer,
      @NonNull ConstraintLayout emptyListEngage, @NonNull ImageView emptyListIcon,
      @NonNull TextView emptyListText, @NonNull FabMenuCoordinatorLayout fabMenu) {
    this.rootView = rootView;
    this.collectionsList = collectionsList;
    this.collectionsListContainer = collectionsListContainer;
    this.emptyListEngage = emptyListEngage;
    this.emptyListIcon = emptyListIcon;
    this.emptyListText = emptyListText;
    this.fabMenu = fabMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is supplied only for layout parameters; attaching is done separately below so it
    // happens at most once.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this block with id still set to the lookup that failed; for
    // example, a layout without the empty-state text leaves id equal to R.id.empty_list_text.
    missingId: {
      id = R.id.collections_list;
      RecyclerView collectionsList = ViewBindings.findChildViewById(rootView, id);
      if (collectionsList == null) {
        break missingId;
      }

      id = R.id.collections_list_container;
      SwipeRefreshLayout collectionsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionsListContainer == null) {
        break missingId;
      }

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

      // Only reached when all six lookups succeeded; the root must be a ConstraintLayout for this
      // cast to pass.
      return new FragmentCollectionsBinding((ConstraintLayout) rootView, collectionsList,
          collectionsListContainer, emptyListEngage, emptyListIcon, emptyListText, fabMenu);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
