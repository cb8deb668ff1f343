/*
 * Holds typed references to the views of the fragment_upgrade_premium layout, so callers need no
 * findViewById of their own. Either inflate overload builds the layout and passes its root to
 * bind. bind looks up each required child by id in a fixed order and gives them, with the root
 * cast to ScrollView, to the private constructor. An instance comes only from bind, so every
 * public field is non-null once one exists. If any child is absent, bind throws a
 * NullPointerException naming the first missing id instead of returning a partial binding.
 */
package pl.torvitec.colorharmony.databinding;

import aglibs.loading.skeleton.layout.SkeletonConstraintLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.torvitec.colorharmony.R;

public final class FragmentUpgradePremiumBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; it is the same object passed to bind,
   * cast to ScrollView, so the layout must have a ScrollView at its top.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Barriers and the Guideline are ConstraintLayout helpers that position other views and draw
   * nothing, yet bind still requires them, so deleting one from the XML makes bind throw even
   * though nothing visible would be lost.
   */
  @NonNull
  public final Barrier advancedBarrier;

  @NonNull
  public final TextView advancedDescription;

  @NonNull
  public final ImageView advancedIcon;

  @NonNull
  public final Barrier cloudBarrier;

  @NonNull
  public final TextView cloudDescription;

  @NonNull
  public final ImageView cloudIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView image;

  /**
   * Found by id like the leaf views rather than taken from the root, so it may sit at any depth
   * inside the ScrollView.
   */
  @NonNull
  public final ConstraintLayout mainContent;

  /**
   * The annual offer has a card, a SkeletonConstraintLayout and header, discount, discount
   * wrapper, price, price description and period views; the monthly fields mirror this set name
   * for name, so changing one offer's views usually needs the matching change on the other.
   */
  @NonNull
  public final MaterialCardView offerAnnual;

  @NonNull
  public final SkeletonConstraintLayout offerAnnualLayout;

  @NonNull
  public final TextView offerHeaderAnnual;

  @NonNull
  public final TextView offerHeaderAnnualDiscount;

  /**
   * Declared as MaterialCardView, so the view with this id in the XML must be that class or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialCardView offerHeaderAnnualDiscountWrapper;

  @NonNull
  public final TextView offerHeaderMonthly;

  @NonNull
  public final TextView offerHeaderMonthlyDiscount;

  @NonNull
  public final MaterialCardView offerHeaderMonthlyDiscountWrapper;

  @NonNull
  public final MaterialCardView offerMonthly;

  @NonNull
  public final SkeletonConstraintLayout offerMonthlyLayout;

  @NonNull
  public final TextView offerPriceAnnual;

  @NonNull
  public final TextView offerPriceDescriptionAnnual;

  @NonNull
  public final TextView offerPriceDescriptionMonthly;

  @NonNull
  public final TextView offerPriceMonthly;

  @NonNull
  public final TextView offerPricePeriodAnnual;

  @NonNull
  public final TextView offerPricePeriodMonthly;

  @NonNull
  public final Barrier removeAdsBarrier;

  @NonNull
  public final TextView removeAdsDescription;

  @NonNull
  public final ImageView removeAdsIcon;

  @NonNull
  public final TextView selectOffer;

  @NonNull
  public final MaterialButton signInButton;

  /**
   * Typed as TextView, not MaterialButton like the sign-in and subscribe buttons, so only TextView
   * methods are reachable through this field.
   */
  @NonNull
  public final TextView skipButton;

  @NonNull
  public final MaterialButton subscribeButtonAnnual;

  @NonNull
  public final MaterialButton subscribeButtonMonthly;

  @NonNull
  public final TextView title;

  private FragmentUpgradePremiumBinding(@NonNull ScrollView rootView, @NonNull Barrier advancedBarrier,
      @NonNull TextView advancedDescription, @NonNull ImageView advancedIcon,
      @NonNull Barrier cloudBarrier, @NonNull TextView cloudDescription,
      @NonNull ImageView cloudIcon, @NonNull TextView description, @NonNull Guideline guideline,
      @NonNull ImageView image, @NonNull ConstraintLayout mainContent,
      @NonNull MaterialCardView offerAnnual, @NonNull SkeletonConstraintLayout offerAnnualLayout,
      @NonNull TextView offerHeaderAnnual, @NonNull TextView offerHeaderAnnualDiscount,
      @NonNull MaterialCardView offerHeaderAnnualDiscountWrapper,
      @NonNull TextView offerHeaderMonthly, @NonNull TextView offerHeaderMonthlyDiscount,
      @NonNull MaterialCardView offerHeaderMonthlyDiscountWrapper,
      @NonNull MaterialCardView offerMonthly, @NonNull SkeletonConstraintLayout offerMonthlyLayout,
      @NonNull TextView offerPriceAnnual, @NonNull TextView offerPriceDescriptionAnnual,
      @NonNull TextView offerPriceDescriptionMonthly, @NonNull TextView offerPriceMonthly,
      @NonNull TextView offerPricePeriodAnnual, @NonNull TextView offerPricePeriodMonthly,
      @NonNull Barrier removeAdsBarrier, @NonNull TextView removeAdsDescription,
      @NonNull ImageView removeAdsIcon, @NonNull TextView selectOffer,
      @NonNull MaterialButton signInButton, @NonNull TextView skipButton,
      @NonNull MaterialButton subscribeButtonAnnual, @NonNull MaterialButton subscribeButtonMonthly,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.advancedBarrier = advancedBarrier;
    this.advancedDescription = advancedDescription;
    this.advancedIcon = advancedIcon;
    this.cloudBarrier = cloudBarrier;
    this.cloudDescription = cloudDescription;
    this.cloudIcon = cloudIcon;
    this.description = description;
    this.guideline = guideline;
    this.image = image;
    this.mainContent = mainContent;
    this.offerAnnual = offerAnnual;
    this.offerAnnualLayout = offerAnnualLayout;
    this.offerHeaderAnnual = offerHeaderAnnual;
    this.offerHeaderAnnualDiscount = offerHeaderAnnualDiscount;
    this.offerHeaderAnnualDiscountWrapper = offerHeaderAnnualDiscountWrapper;
    this.offerHeaderMonthly = offerHeaderMonthly;
    this.offerHeaderMonthlyDiscount = offerHeaderMonthlyDiscount;
    this.offerHeaderMonthlyDiscountWrapper = offerHeaderMonthlyDiscountWrapper;
    this.offerMonthly = offerMonthly;
    this.offerMonthlyLayout = offerMonthlyLayout;
    this.offerPriceAnnual = offerPriceAnnual;
    this.offerPriceDescriptionAnnual = offerPriceDescriptionAnnual;
    this.offerPriceDescriptionMonthly = offerPriceDescriptionMonthly;
    this.offerPriceMonthly = offerPriceMonthly;
    this.offerPricePeriodAnnual = offerPricePeriodAnnual;
    this.offerPricePeriodMonthly = offerPricePeriodMonthly;
    this.removeAdsBarrier = removeAdsBarrier;
    this.removeAdsDescription = removeAdsDescription;
    this.removeAdsIcon = removeAdsIcon;
    this.selectOffer = selectOffer;
    this.signInButton = signInButton;
    this.skipButton = skipButton;
    this.subscribeButtonAnnual = subscribeButtonAnnual;
    this.subscribeButtonMonthly = subscribeButtonMonthly;
    this.title = title;
  }

  /**
   * Overrides ViewBinding with a covariant ScrollView return, so callers get the concrete root
   * type without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attach, so the root gets no layout
   * params from a parent and the caller must add it to a container itself.
   */
  @NonNull
  public static FragmentUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent lets the inflater build layout params for the root even when attachToParent is false;
   * when attachToParent is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static FragmentUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and attaching is done by hand below, so bind receives the
    // inflated root itself rather than the parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_upgrade_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw if the layout lacks a required id, and by then the inflated view may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any already inflated view that is a ScrollView holding every required id among its
   * descendants; lookups go by id alone, so the nesting depth of each child does not matter.
   */
  @NonNull
  public static FragmentUpgradePremiumBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss, so with both image and title absent
      // the error names image, which is looked up before title.
      id = R.id.advanced_barrier;
      // The result is cast to the declared type on assignment, so a view with the right id but the
      // wrong class fails here with ClassCastException rather than with the missing-view error.
      Barrier advancedBarrier = ViewBindings.findChildViewById(rootView, id);
      if (advancedBarrier == null) {
        break missingId;
      }

      id = R.id.advanced_description;
      TextView advancedDescription = ViewBindings.findChildViewById(rootView, id);
      if (advancedDescription == null) {
        break missingId;
      }

      id = R.id.advanced_icon;
      ImageView advancedIcon = ViewBindings.findChildViewById(rootView, id);
      if (advancedIcon == null) {
        break missingId;
      }

      id = R.id.cloud_barrier;
      Barrier cloudBarrier = ViewBindings.findChildViewById(rootView, id);
      if (cloudBarrier == null) {
        break missingId;
      }

      id = R.id.cloud_description;
      TextView cloudDescription = ViewBindings.findChildViewById(rootView, id);
      if (cloudDescription == null) {
        break missingId;
      }

      id = R.id.cloud_icon;
      ImageView cloudIcon = ViewBindings.findChildViewById(rootView, id);
      if (cloudIcon == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This id is camelCase, unlike the snake_case ids around it, so it must be written exactly
      // as mainContent in the layout XML.
      id = R.id.mainContent;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.offer_annual;
      MaterialCardView offerAnnual = ViewBindings.findChildViewById(rootView, id);
      if (offerAnnual == null) {
        break missingId;
      }

      id = R.id.offer_annual_layout;
      SkeletonConstraintLayout offerAnnualLayout = ViewBindings.findChildViewById(rootView, id);
      if (offerAnnualLayout == null) {
        break missingId;
      }

      id = R.id.offer_header_annual;
      TextView offerHeaderAnnual = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderAnnual == null) {
        break missingId;
      }

      id = R.id.offer_header_annual_discount;
      TextView offerHeaderAnnualDiscount = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderAnnualDiscount == null) {
        break missingId;
      }

      id = R.id.offer_header_annual_discount_wrapper;
      MaterialCardView offerHeaderAnnualDiscountWrapper = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderAnnualDiscountWrapper == null) {
        break missingId;
      }

      id = R.id.offer_header_monthly;
      TextView offerHeaderMonthly = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderMonthly == null) {
        break missingId;
      }

      id = R.id.offer_header_monthly_discount;
      TextView offerHeaderMonthlyDiscount = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderMonthlyDiscount == null) {
        break missingId;
      }

      id = R.id.offer_header_monthly_discount_wrapper;
      MaterialCardView offerHeaderMonthlyDiscountWrapper = ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderMonthlyDiscountWrapper == null) {
        break missingId;
      }

      id = R.id.offer_monthly;
      MaterialCardView offerMonthly = ViewBindings.findChildViewById(rootView, id);
      if (offerMonthly == null) {
        break missingId;
      }

      id = R.id.offer_monthly_layout;
      SkeletonConstraintLayout offerMonthlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (offerMonthlyLayout == null) {
        break missingId;
      }

      id = R.id.offer_price_annual;
      TextView offerPriceAnnual = ViewBindings.findChildViewById(rootView, id);
      if (offerPriceAnnual == null) {
        break missingId;
      }

      id = R.id.offer_price_description_annual;
      TextView offerPriceDescriptionAnnual = ViewBindings.findChildViewById(rootView, id);
      if (offerPriceDescriptionAnnual == null) {
        break missingId;
      }

      id = R.id.offer_price_description_monthly;
      TextView offerPriceDescriptionMonthly = ViewBindings.findChildViewById(rootView, id);
      if (offerPriceDescriptionMonthly == null) {
        break missingId;
      }

      id = R.id.offer_price_monthly;
      TextView offerPriceMonthly = ViewBindings.findChildViewById(rootView, id);
      if (offerPriceMonthly == null) {
        break missingId;
      }

      id = R.id.offer_price_period_annual;
      TextView offerPricePeriodAnnual = ViewBindings.findChildViewById(rootView, id);
      if (offerPricePeriodAnnual == null) {
        break missingId;
      }

      id = R.id.offer_price_period_monthly;
      TextView offerPricePeriodMonthly = ViewBindings.findChildViewById(rootView, id);
      if (offerPricePeriodMonthly == null) {
        break missingId;
      }

      id = R.id.remove_ads_barrier;
      Barrier removeAdsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsBarrier == null) {
        break missingId;
      }

      id = R.id.remove_ads_description;
      TextView removeAdsDescription = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsDescription == null) {
        break missingId;
      }

      id = R.id.remove_ads_icon;
      ImageView removeAdsIcon = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsIcon == null) {
        break missingId;
      }

      id = R.id.select_offer;
      TextView selectOffer = ViewBindings.findChildViewById(rootView, id);
      if (selectOffer == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.subscribe_button_annual;
      MaterialButton subscribeButtonAnnual = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonAnnual == null) {
        break missingId;
      }

      id = R.id.subscribe_button_monthly;
      MaterialButton subscribeButtonMonthly = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonMonthly == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all lookups succeed; the root cast comes after them, so a layout both
      // missing a child and lacking a ScrollView root reports the missing child, and a wrong root
      // alone throws ClassCastException here.
      return new FragmentUpgradePremiumBinding((ScrollView) rootView, advancedBarrier,
          advancedDescription, advancedIcon, cloudBarrier, cloudDescription, cloudIcon,
          description, guideline, image, mainContent, offerAnnual, offerAnnualLayout,
          offerHeaderAnnual, offerHeaderAnnualDiscount, offerHeaderAnnualDiscountWrapper,
          offerHeaderMonthly, offerHeaderMonthlyDiscount, offerHeaderMonthlyDiscountWrapper,
          offerMonthly, offerMonthlyLayout, offerPriceAnnual, offerPriceDescriptionAnnual,
          offerPriceDescriptionMonthly, offerPriceMonthly, offerPricePeriodAnnual,
          offerPricePeriodMonthly, removeAdsBarrier, removeAdsDescription, removeAdsIcon,
          selectOffer, signInButton, skipButton, subscribeButtonAnnual, subscribeButtonMonthly,
          title);
    }
    // Turns the numeric id into its resource name, so the message reads like
    // "pl.torvitec.colorharmony:id/title" rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Control reaches this only through a break, since the success path returns inside the block,
    // so this exception always means a required child was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
