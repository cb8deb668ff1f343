/*
 * Wraps the account screen's inflated view tree in an object whose final fields hold direct
 * references to its named child views, so callers look views up once instead of by id each time.
 * Both inflate overloads inflate R.layout.fragment_account and pass the root to bind, which is the
 * only path to the private constructor. bind resolves every id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has every field
 * set. Three of the fields are nested PremiumBadgeBinding objects rather than views.
 */
package pl.torvitec.colorharmony.databinding;

import aglibs.loading.skeleton.layout.SkeletonConstraintLayout;
import aglibs.loading.skeleton.layout.SkeletonLinearLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import pl.torvitec.colorharmony.R;

/**
 * Implements ViewBinding so code that only needs the root view can treat this like any other
 * binding through getRoot.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the same view object that was passed to
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three banner fields hold PremiumBadgeBinding objects built from the views found under
   * these ids, not the views themselves.
   */
  @NonNull
  public final PremiumBadgeBinding bannerCurrentPlanPremium;

  @NonNull
  public final PremiumBadgeBinding bannerProfilePremium;

  @NonNull
  public final PremiumBadgeBinding bannerSynchronizePremium;

  @NonNull
  public final TextView buttonDisableSync;

  @NonNull
  public final TextView buttonEnableSync;

  @NonNull
  public final TextView buttonManageAccount;

  @NonNull
  public final TextView buttonManageSubscriptions;

  /**
   * Typed as MaterialButton, while the other button fields are plain TextViews; the lookup in bind
   * uses this type, so the layout must declare a MaterialButton or subclass under this id.
   */
  @NonNull
  public final MaterialButton buttonSignIn;

  @NonNull
  public final TextView buttonSignOut;

  @NonNull
  public final TextView buttonSubscribeNow;

  @NonNull
  public final TextView buttonSyncNow;

  @NonNull
  public final TextView currentLabel;

  @NonNull
  public final SkeletonConstraintLayout currentPlan;

  @NonNull
  public final ImageView currentPlanSeparator;

  @NonNull
  public final TextView currentSubscriptionName;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView iconAccount;

  @NonNull
  public final ImageView iconSynchronization;

  @NonNull
  public final LinearProgressIndicator progressBarSynchronization;

  /**
   * Both the logged-in and not-logged-in sections are bound at the same time; nothing in this
   * class decides which one is shown.
   */
  @NonNull
  public final ScrollView sectionLoggedIn;

  @NonNull
  public final LinearLayout sectionNotLoggedIn;

  @NonNull
  public final ImageView separatorSynchronization;

  @NonNull
  public final TextView signInSynchronizationHint;

  @NonNull
  public final TextView subheaderSynchronization;

  @NonNull
  public final SkeletonLinearLayout userInfo;

  @NonNull
  public final TextView userName;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded; it stores the
   * references it is given without checking them again.
   */
  private FragmentAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull PremiumBadgeBinding bannerCurrentPlanPremium,
      @NonNull PremiumBadgeBinding bannerProfilePremium,
      @NonNull PremiumBadgeBinding bannerSynchronizePremium,
      @NonNull TextView buttonDisableSync, @NonNull TextView buttonEnableSync,
      @NonNull TextView buttonManageAccount, @NonNull TextView buttonManageSubscriptions,
      @NonNull MaterialButton buttonSignIn, @NonNull TextView buttonSignOut,
      @NonNull TextView buttonSubscribeNow, @NonNull TextView buttonSyncNow,
      @NonNull TextView currentLabel, @NonNull SkeletonConstraintLayout currentPlan,
      @NonNull ImageView currentPlanSeparator, @NonNull TextView currentSubscriptionName,
      @NonNull TextView email, @NonNull ImageView iconAccount, @NonNull ImageView iconSynchronization,
      @NonNull LinearProgressIndicator progressBarSynchronization,
      @NonNull ScrollView sectionLoggedIn, @NonNull LinearLayout sectionNotLoggedIn,
      @NonNull ImageView separatorSynchronization, @NonNull TextView signInSynchronizationHint,
      @NonNull TextView subheaderSynchronization, @NonNull SkeletonLinearLayout userInfo,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.bannerCurrentPlanPremium = bannerCurrentPlanPremium;
    this.bannerProfilePremium = bannerProfilePremium;
    this.bannerSynchronizePremium = bannerSynchronizePremium;
    this.buttonDisableSync = buttonDisableSync;
    this.buttonEnableSync = buttonEnableSync;
    this.buttonManageAccount = buttonManageAccount;
    this.buttonManageSubscriptions = buttonManageSubscriptions;
    this.buttonSignIn = buttonSignIn;
    this.buttonSignOut = buttonSignOut;
    this.buttonSubscribeNow = buttonSubscribeNow;
    this.buttonSyncNow = buttonSyncNow;
    this.currentLabel = currentLabel;
    this.currentPlan = currentPlan;
    this.currentPlanSeparator = currentPlanSeparator;
    this.currentSubscriptionName = currentSubscriptionName;
    this.email = email;
    this.iconAccount = iconAccount;
    this.iconSynchronization = iconSynchronization;
    this.progressBarSynchronization = progressBarSynchronization;
    this.sectionLoggedIn = sectionLoggedIn;
    this.sectionNotLoggedIn = sectionNotLoggedIn;
    this.separatorSynchronization = separatorSynchronization;
    this.signInSynchronizationHint = signInSynchronizationHint;
    this.subheaderSynchronization = subheaderSynchronization;
    this.userInfo = userInfo;
    this.userName = userName;
  }

  /**
   * Returns the view bind received, already narrowed to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout parameters are not resolved
   * against any container.
   */
  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root from it, but
    // attachToRoot is false so that attaching, when asked for, happens once below through addView.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    // When attachToParent is true the root is appended as the parent's last child before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each child id under rootView in field order; the first lookup that yields null skips
   * all later ones, so the error names only the earliest missing id even if several are absent.
   */
  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Labelled block: each failed lookup breaks out of it to the error path below, while full
    // success returns from inside it, so the code after the block runs only on failure, with id
    // holding the failing id.
    missingId: {
      id = R.id.banner_current_plan_premium;
      View bannerCurrentPlanPremium = ViewBindings.findChildViewById(rootView, id);
      if (bannerCurrentPlanPremium == null) {
        break missingId;
      }
      // The badge view is only checked for presence here; building its nested binding is left to
      // PremiumBadgeBinding.bind, and any exception thrown there passes straight out of this
      // method.
      PremiumBadgeBinding bannerCurrentPlanPremiumBinding = PremiumBadgeBinding.bind(bannerCurrentPlanPremium);

      id = R.id.banner_profile_premium;
      View bannerProfilePremium = ViewBindings.findChildViewById(rootView, id);
      if (bannerProfilePremium == null) {
        break missingId;
      }
      PremiumBadgeBinding bannerProfilePremiumBinding = PremiumBadgeBinding.bind(bannerProfilePremium);

      id = R.id.banner_synchronize_premium;
      View bannerSynchronizePremium = ViewBindings.findChildViewById(rootView, id);
      if (bannerSynchronizePremium == null) {
        break missingId;
      }
      PremiumBadgeBinding bannerSynchronizePremiumBinding = PremiumBadgeBinding.bind(bannerSynchronizePremium);

      id = R.id.button_disable_sync;
      // Each lookup's result type is inferred from the variable it is assigned to, so a view of a
      // different class under this id surfaces as a ClassCastException rather than as null.
      TextView buttonDisableSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisableSync == null) {
        break missingId;
      }

      id = R.id.button_enable_sync;
      TextView buttonEnableSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableSync == null) {
        break missingId;
      }

      id = R.id.button_manage_account;
      TextView buttonManageAccount = ViewBindings.findChildViewById(rootView, id);
      if (buttonManageAccount == null) {
        break missingId;
      }

      id = R.id.button_manage_subscriptions;
      TextView buttonManageSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonManageSubscriptions == null) {
        break missingId;
      }

      id = R.id.button_sign_in;
      MaterialButton buttonSignIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.button_sign_out;
      TextView buttonSignOut = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignOut == null) {
        break missingId;
      }

      id = R.id.button_subscribe_now;
      TextView buttonSubscribeNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubscribeNow == null) {
        break missingId;
      }

      id = R.id.button_sync_now;
      TextView buttonSyncNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonSyncNow == null) {
        break missingId;
      }

      id = R.id.current_label;
      TextView currentLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentLabel == null) {
        break missingId;
      }

      id = R.id.current_plan;
      SkeletonConstraintLayout currentPlan = ViewBindings.findChildViewById(rootView, id);
      if (currentPlan == null) {
        break missingId;
      }

      id = R.id.current_plan_separator;
      ImageView currentPlanSeparator = ViewBindings.findChildViewById(rootView, id);
      if (currentPlanSeparator == null) {
        break missingId;
      }

      id = R.id.current_subscription_name;
      TextView currentSubscriptionName = ViewBindings.findChildViewById(rootView, id);
      if (currentSubscriptionName == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.icon_account;
      ImageView iconAccount = ViewBindings.findChildViewById(rootView, id);
      if (iconAccount == null) {
        break missingId;
      }

      id = R.id.icon_synchronization;
      ImageView iconSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (iconSynchronization == null) {
        break missingId;
      }

      id = R.id.progress_bar_synchronization;
      LinearProgressIndicator progressBarSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSynchronization == null) {
        break missingId;
      }

      id = R.id.section_logged_in;
      ScrollView sectionLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (sectionLoggedIn == null) {
        break missingId;
      }

      id = R.id.section_not_logged_in;
      LinearLayout sectionNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (sectionNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.separator_synchronization;
      ImageView separatorSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (separatorSynchronization == null) {
        break missingId;
      }

      id = R.id.sign_in_synchronization_hint;
      TextView signInSynchronizationHint = ViewBindings.findChildViewById(rootView, id);
      if (signInSynchronizationHint == null) {
        break missingId;
      }

      id = R.id.subheader_synchronization;
      TextView subheaderSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (subheaderSynchronization == null) {
        break missingId;
      }

      id = R.id.user_info;
      SkeletonLinearLayout userInfo = ViewBindings.findChildViewById(rootView, id);
      if (userInfo == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; this cast is where a root of any class other
      // than ConstraintLayout fails.
      return new FragmentAccountBinding((ConstraintLayout) rootView,
          bannerCurrentPlanPremiumBinding, bannerProfilePremiumBinding,
          bannerSynchronizePremiumBinding, buttonDisableSync, buttonEnableSync,
          buttonManageAccount, buttonManageSubscriptions, buttonSignIn, buttonSignOut,
          buttonSubscribeNow, buttonSyncNow, currentLabel, currentPlan, currentPlanSeparator,
          currentSubscriptionName, email, iconAccount, iconSynchronization,
          progressBarSynchronization, sectionLoggedIn, sectionNotLoggedIn, separatorSynchronization,
          signInSynchronizationHint, subheaderSynchronization, userInfo, userName);
    }
    // Turns the numeric id into its resource name, for example "pl.torvitec.colorharmony:id/email",
    // so the message names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller catching that type also catches a layout that
    // lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
