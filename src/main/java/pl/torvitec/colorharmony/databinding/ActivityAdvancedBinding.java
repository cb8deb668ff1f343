/*
 * Binds the activity_advanced layout: inflate builds the tree, optionally attaches it to a parent,
 * and hands the root to bind. bind looks up twelve child views by ID in a fixed order and keeps
 * them in public final fields. The root must be a ConstraintLayout, and it serves both as the
 * value getRoot returns and as the mainView field. The lookup stops at the first absent view and
 * reports it through a NullPointerException carrying the resource name, so a holder is only built
 * when every view is present.
 */
package pl.torvitec.colorharmony.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class ActivityAdvancedBinding implements ViewBinding {
  /**
   * Holds the same object as mainView and is kept separately as the value for getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addNewColorButtton;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final RecyclerView colorSamples;

  @NonNull
  public final ConstraintLayout emptyListEngage;

  @NonNull
  public final ImageView emptyListIcon;

  @NonNull
  public final MaterialCardView emptyListPremiumEngage;

  @NonNull
  public final TextView emptyListText;

  @NonNull
  public final ImageView galleryButton;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * Not looked up by ID: bind stores the root view itself here.
   */
  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final ImageView redoButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView undoButton;

  private ActivityAdvancedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addNewColorButtton, @NonNull ConstraintLayout bottomBar,
      @NonNull RecyclerView colorSamples, @NonNull ConstraintLayout emptyListEngage,
      @NonNull ImageView emptyListIcon, @NonNull MaterialCardView emptyListPremiumEngage,
      @NonNull TextView emptyListText, @NonNull ImageView galleryButton,
      @NonNull LinearLayout mainContent, @NonNull ConstraintLayout mainView,
      @NonNull ImageView redoButton, @NonNull ImageView shareButton, @NonNull ImageView undoButton) {
    this.rootView = rootView;
    this.addNewColorButtton = addNewColorButtton;
    this.bottomBar = bottomBar;
    this.colorSamples = colorSamples;
    this.emptyListEngage = emptyListEngage;
    this.emptyListIcon = emptyListIcon;
    this.emptyListPremiumEngage = emptyListPremiumEngage;
    this.emptyListText = emptyListText;
    this.galleryButton = galleryButton;
    this.mainContent = mainContent;
    this.mainView = mainView;
    this.redoButton = redoButton;
    this.shareButton = shareButton;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML are not resolved against
   * any container and the view is left detached.
   */
  @NonNull
  public static ActivityAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the parent only lends layout
    // parameters. Attachment happens next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks IDs in declaration order from add_new_color_buttton to undo_button, and when several
   * are absent only the first one checked is reported. For example, with both bottom_bar and
   * empty_list_icon gone, the message names bottom_bar.
   */
  @NonNull
  public static ActivityAdvancedBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.add_new_color_buttton;
      ImageView addNewColorButtton = ViewBindings.findChildViewById(rootView, id);
      if (addNewColorButtton == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_samples;
      RecyclerView colorSamples = ViewBindings.findChildViewById(rootView, id);
      if (colorSamples == null) {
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

      id = R.id.empty_list_premium_engage;
      MaterialCardView emptyListPremiumEngage = ViewBindings.findChildViewById(rootView, id);
      if (emptyListPremiumEngage == null) {
        break missingId;
      }

      id = R.id.empty_list_text;
      TextView emptyListText = ViewBindings.findChildViewById(rootView, id);
      if (emptyListText == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      ImageView galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.main_content;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // mainView is the root itself, taken by cast instead of a lookup, so a root that is not a
      // ConstraintLayout fails here with ClassCastException before the remaining IDs are checked.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.redo_button;
      ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.undo_button;
      ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      return new ActivityAdvancedBinding((ConstraintLayout) rootView, addNewColorButtton, bottomBar,
          colorSamples, emptyListEngage, emptyListIcon, emptyListPremiumEngage, emptyListText,
          galleryButton, mainContent, mainView, redoButton, shareButton, undoButton);
    }
    // getResourceName turns the numeric ID left by the break into its package:type/name form for
    // the message. It throws Resources.NotFoundException instead if the ID is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
