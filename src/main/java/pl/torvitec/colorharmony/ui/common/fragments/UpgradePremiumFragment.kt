/*
 * Shows the premium subscription offers and lets the user buy one. It loads the premium product
 * through the billing service, then picks one offer each for the monthly and the annual plan: a
 * trial first, then any other special offer, then the base plan. It fills in the price texts and
 * discount badges and wires each button to the Google purchase flow. The fragment listens for
 * session changes to show or hide the sign-in button, and for purchase updates to close the host
 * activity once premium is active. Both listeners are registered in onViewCreated and removed in
 * onDestroyView.
 */
package pl.torvitec.colorharmony.ui.common.fragments

import android.app.ProgressDialog
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import pl.torvitec.auth.listeners.SessionListener
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.billing.services.BillingService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.databinding.FragmentUpgradePremiumBinding
import pl.torvitec.colorharmony.ui.common.utils.PrettyTimeUtils
import pl.torvitec.colorharmony.ui.tutorials.AuthorizationActionsActivity
import pl.torvitec.core.kotlin.Delegates.instances
import pl.torvitec.google.play.billing.services.GoogleBillingService
import java.time.Period
import kotlin.math.roundToInt

class UpgradePremiumFragment : Fragment(), SessionListener, TorvitecPurchaseUpdateListener {

    /**
     * Assigned in onCreateView. Every listener callback and Rx handler reads it, so none of them
     * may run before the view exists.
     */
    private lateinit var binding: FragmentUpgradePremiumBinding

    private val authorizationService: AuthorizationService by instances()
    private val billingService: BillingService by instances()
    private val googleBillingService: GoogleBillingService by instances()
    private val torvitecBillingService: TorvitecBillingService by instances()
    private val analyticsService: FirebaseAnalytics by instances()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with the fragment's own inflater and no parent. The root returned here is the
        // view that onViewCreated receives.
        binding = FragmentUpgradePremiumBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregistration in onDestroyView. The callbacks touch the binding, so
        // they must not outlive the view.
        authorizationService.registerSessionListener(this)
        torvitecBillingService.registerPurchaseUpdateListener(this)

        // OR-ing in the underline flag keeps the paint flags already set on the button.
        binding.skipButton.paintFlags = binding.skipButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.skipButton.setOnClickListener {
            requireActivity().finish()
        }

        // Both buttons start disabled. showPremiumSubscriptionPrices enables only those for which
        // it finds a usable offer, so a plan with no matching offer keeps a disabled button.
        binding.subscribeButtonMonthly.isEnabled = false
        binding.subscribeButtonAnnual.isEnabled = false

        binding.signInButton.setOnClickListener {
            val activity = requireActivity()
            // Sign-in works only when the host is an AuthorizationActionsActivity whose actions
            // are ready; otherwise the click does nothing.
            if (activity is AuthorizationActionsActivity && activity.authorizationActions.isReady) {
                // This lambda is the failure callback. It logs the browser package, which is null
                // when there is no descriptor, reports it to analytics and tells the user.
                activity.authorizationActions.startSafeLogin { exception: Throwable ->
                    val browser = authorizationService.browserDescriptor?.packageName
                    Log.e(javaClass.simpleName, "Cannot launch safe login using [$browser] - ${exception.javaClass.simpleName}")
                    val params = bundleOf(
                        "errorType" to exception.javaClass.simpleName,
                        "browserPackage" to browser
                    )
                    analyticsService.logEvent("login_flow_error", params)
                    Snackbar.make(binding.root, getString(R.string.web_browser_not_found_text), Snackbar.LENGTH_LONG).show()
                }
            }
        }

        // Fetches the offers and keeps only a result that contains the premium product, then takes
        // that product and handles it on the main thread. If the premium product is missing, the
        // filter drops the result and neither handler below runs.
        billingService
            .getSubscriptionsAvailableToPurchase(SettingsActivity.premiumSku)
            .subscribeOn(AndroidSchedulers.mainThread())
            .filter { products -> products.any { it.productId == SettingsActivity.premiumSku } }
            .map { products ->
                products.first { it.productId == SettingsActivity.premiumSku }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ premiumOffers ->
                showPremiumSubscriptionPrices(premiumOffers)
            }, { _ ->
                binding.offerMonthlyLayout.stopLoading()
                // On error both offer layouts stop loading. The snackbar is shown only while the
                // fragment still has a context.
                binding.offerAnnualLayout.stopLoading()
                context?.let {
                    showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_LONG)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, for example on return from the browser login. userLoggedIn
        // and userLoggedOut cover changes while the fragment is listening.
        if (authorizationService.isAuthorized) {
            binding.signInButton.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        authorizationService.unregisterSessionListener(this)
        torvitecBillingService.unregisterPurchaseUpdateListener(this)
    }

    private fun showPremiumSubscriptionPrices(premiumProductDetails: ProductDetails) {
        // When not attached, it retries on the view's message queue unless the fragment is being
        // removed. With no view the post is skipped and the result is dropped.
        if (context == null) {
            if (!isRemoving) {
                view?.post { showPremiumSubscriptionPrices(premiumProductDetails) }
            }
            return
        }

        // Offers are grouped by whether basePlanId contains "month" or "annual", and an offer
        // matching neither is ignored. If subscriptionOfferDetails is null, neither section below
        // runs and only the loaders are stopped.
        val monthlyContracts = premiumProductDetails.subscriptionOfferDetails?.filter {
            it.basePlanId.contains("month")
        }

        val annualContracts = premiumProductDetails.subscriptionOfferDetails?.filter {
            it.basePlanId.contains("annual")
        }

        // the base plan itself is the offer without an offer id
        val monthlyBaseContract = monthlyContracts?.firstOrNull {
            it.offerId == null
        }

        // The last pricing phase is the price that recurs after any earlier phases.
        val monthlyBasePrice = monthlyBaseContract?.pricingPhases?.pricingPhaseList?.last()

        val annualBaseContract = annualContracts?.firstOrNull {
            it.offerId == null
        }

        val annualBasePrice = annualBaseContract?.pricingPhases?.pricingPhaseList?.last()

        if (monthlyContracts != null) {
            // Priority is a trial first (an offer id containing "trial"), then the first other
            // offer with an id, then the base plan.
            val monthlyTrialContract = monthlyContracts.firstOrNull {
                it.offerId?.contains("trial") ?: false
            }
            if (monthlyTrialContract != null) {
                // The price shown is the trial offer's last phase, the price charged once the
                // trial ends.
                val trialPhase = monthlyTrialContract.pricingPhases.pricingPhaseList.last()
                binding.subscribeButtonMonthly.isEnabled = true
                binding.offerPriceMonthly.text = trialPhase.formattedPrice
                binding.offerPriceDescriptionMonthly.text = getText(R.string.premium_monthly_trial_price_description)
                binding.subscribeButtonMonthly.text = getText(R.string.premium_start_trial)
                binding.subscribeButtonMonthly.setOnClickListener {
                    launchPremiumFlow(monthlyTrialContract.offerToken, monthlyTrialContract.offerId, premiumProductDetails)
                }
            } else {
                val monthlySpecialContract = monthlyContracts.firstOrNull {
                    it.offerId != null
                }
                // Period.parse needs API 26. On older devices a special offer is skipped, and the
                // base plan is shown if it exists.
                if (monthlySpecialContract != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The first phase is the offer price and the last is the regular price.
                    // billingPeriod is an ISO 8601 period such as "P3M".
                    val specialOfferPhase = monthlySpecialContract.pricingPhases.pricingPhaseList.first()
                    val billingPeriod = Period.parse(specialOfferPhase.billingPeriod)
                    val regularPhase = monthlySpecialContract.pricingPhases.pricingPhaseList.last()
                    binding.subscribeButtonMonthly.isEnabled = true
                    binding.offerPriceMonthly.text = specialOfferPhase.formattedPrice
                    binding.offerPricePeriodMonthly.text = getString(R.string.premium_special_offer_price_period, PrettyTimeUtils.formatPeriod(billingPeriod))
                    binding.offerPriceDescriptionMonthly.text = getString(R.string.premium_offer_period, regularPhase.formattedPrice, getString(R.string.premium_monthly_price_period))
                    binding.subscribeButtonMonthly.setOnClickListener {
                        launchPremiumFlow(monthlySpecialContract.offerToken, monthlySpecialContract.offerId, premiumProductDetails)
                    }
                    // Converts the offer period to months: days count as 1/30 month and years as
                    // 12 months. For P3M at a regular 9,990,000 micros, the reference is
                    // 29,970,000; an offer phase of 4,990,000 then gives (29.97 − 4.99) / 29.97 ≈
                    // 83%.
                    var totalOfferDurationInMonths = billingPeriod.months.toDouble()
                    if (billingPeriod.days > 0) {
                        totalOfferDurationInMonths += billingPeriod.days / 30.0
                    }
                    if (billingPeriod.years > 0) {
                        totalOfferDurationInMonths += billingPeriod.years * 12.0
                    }
                    calculateAndShowMonthlyDiscount((regularPhase.priceAmountMicros * totalOfferDurationInMonths).toLong(), specialOfferPhase.priceAmountMicros, R.string.premium_special_discount)
                } else if (monthlyBaseContract != null && monthlyBasePrice != null) {
                    binding.subscribeButtonMonthly.isEnabled = true
                    binding.offerPriceMonthly.text = monthlyBasePrice.formattedPrice
                    binding.subscribeButtonMonthly.setOnClickListener {
                        launchPremiumFlow(monthlyBaseContract.offerToken, monthlyBaseContract.offerId, premiumProductDetails)
                    }
                }
            }
        }

        if (annualContracts != null) {
            // The annual reference price is the monthly base price × 12, for example 10,000,000 →
            // 120,000,000 micros. It is null when there is no monthly base plan, and then the
            // annual badge is hidden.
            val annualBaseMicros = monthlyBasePrice?.priceAmountMicros?.times(12)
            val annualTrialContract = annualContracts.firstOrNull {
                it.offerId?.contains("trial") ?: false
            }
            if (annualTrialContract != null) {
                // The trial's last phase is compared with 12 monthly payments. An annual price of
                // 90,000,000 against 120,000,000 gives 25%.
                val trialPrice = annualTrialContract.pricingPhases.pricingPhaseList.last()
                binding.subscribeButtonAnnual.isEnabled = true
                binding.offerPriceAnnual.text = trialPrice.formattedPrice
                binding.offerPriceDescriptionAnnual.text = getText(R.string.premium_annual_trial_price_description)
                binding.subscribeButtonAnnual.text = getText(R.string.premium_start_trial)
                binding.subscribeButtonAnnual.setOnClickListener {
                    launchPremiumFlow(annualTrialContract.offerToken, annualTrialContract.offerId, premiumProductDetails)
                }
                calculateAndShowAnnualDiscount(annualBaseMicros, trialPrice.priceAmountMicros)
            } else {
                val annualSpecialContract = annualContracts.firstOrNull {
                    it.offerId != null
                }
                if (annualSpecialContract != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val specialOfferPhase = annualSpecialContract.pricingPhases.pricingPhaseList.first()
                    val billingPeriod = Period.parse(specialOfferPhase.billingPeriod)
                    val regularPhase = annualSpecialContract.pricingPhases.pricingPhaseList.last()
                    binding.subscribeButtonAnnual.isEnabled = true
                    binding.offerPriceAnnual.text = specialOfferPhase.formattedPrice
                    binding.offerPricePeriodAnnual.text = getString(R.string.premium_special_offer_price_period, PrettyTimeUtils.formatPeriod(billingPeriod))
                    binding.offerPriceDescriptionAnnual.text = getString(R.string.premium_offer_period, regularPhase.formattedPrice, getString(R.string.premium_annual_price_period))
                    binding.subscribeButtonAnnual.setOnClickListener {
                        launchPremiumFlow(annualSpecialContract.offerToken, annualSpecialContract.offerId, premiumProductDetails)
                    }
                    // Converts the offer period to years: days count as 1/365 year and months as
                    // 1/12. For P6M with a regular phase of 100,000,000, the reference is
                    // 50,000,000; an offer of 30,000,000 then shows 40%.
                    var totalOfferDurationInYears = billingPeriod.years.toDouble()
                    if (billingPeriod.days > 0) {
                        totalOfferDurationInYears += billingPeriod.days / 365.0
                    }
                    if (billingPeriod.months > 0) {
                        totalOfferDurationInYears += billingPeriod.months / 12.0
                    }
                    calculateAndShowAnnualDiscount((regularPhase.priceAmountMicros * totalOfferDurationInYears).toLong(), specialOfferPhase.priceAmountMicros, R.string.premium_special_discount)
                } else if (annualBaseContract != null && annualBasePrice != null) {
                    binding.subscribeButtonAnnual.isEnabled = true
                    binding.offerPriceAnnual.text = annualBasePrice.formattedPrice
                    binding.subscribeButtonAnnual.setOnClickListener {
                        launchPremiumFlow(annualBaseContract.offerToken, annualBaseContract.offerId, premiumProductDetails)
                    }
                    // A plain annual plan is still compared with 12 months of the monthly base
                    // price.
                    calculateAndShowAnnualDiscount(annualBaseMicros, annualBasePrice.priceAmountMicros)
                }
            }
        }

        // Runs whether or not any offer was found, so the loading state always ends once prices
        // are processed.
        binding.offerMonthlyLayout.stopLoading()
        binding.offerAnnualLayout.stopLoading()

    }
    /**
     * Percentage = (regular − discounted) / regular, rounded; 10,000,000 against 7,500,000 gives
     * 25. A null reference returns without change. The badge is only ever made visible here, when
     * the result is above zero, and is never hidden.
     */
    private fun calculateAndShowMonthlyDiscount(regularPrice: Long?, discountedPrice: Long, templateStringResource: Int = R.string.premium_discount) {
        // show discount percentage
        if (regularPrice == null) return

        val discount = ((regularPrice - discountedPrice).toDouble()) / regularPrice
        val discountPercentage = (discount * 100).roundToInt()
        if (discountPercentage > 0) {
            binding.offerHeaderMonthlyDiscountWrapper.visibility = View.VISIBLE
            binding.offerHeaderMonthlyDiscount.text = getString(templateStringResource, discountPercentage)
        }
    }
    /**
     * Unlike the monthly variant, this never makes the badge visible. It only hides it when there
     * is no reference price or the rounded discount is zero or negative, so showing it depends on
     * the layout's initial visibility.
     */
    private fun calculateAndShowAnnualDiscount(regularPrice: Long?, discountedPrice: Long, templateStringResource: Int = R.string.premium_discount) {
        // show discount percentage
        if (regularPrice == null) {
            binding.offerHeaderAnnualDiscountWrapper.visibility = View.GONE
        } else {
            val discount = ((regularPrice - discountedPrice).toDouble()) / regularPrice
            val discountPercentage = (discount * 100).roundToInt()
            if (discountPercentage > 0) {
                binding.offerHeaderAnnualDiscount.text = getString(templateStringResource, discountPercentage)
            } else {
                binding.offerHeaderAnnualDiscountWrapper.visibility = View.GONE
            }
        }
    }

    /**
     * Session callback. Logging in hides the sign-in button and logging out shows it again.
     */
    override fun userLoggedIn() {
        binding.signInButton.visibility = View.GONE
    }

    override fun userLoggedOut() {
        binding.signInButton.visibility = View.VISIBLE
    }

    /**
     * Touching outside does not close the dialog; the caller holds the returned dialog and must
     * dismiss it.
     */
    fun showLoadingDialog(): ProgressDialog {
        val progress = ProgressDialog(requireContext()).apply {
            setMessage(getString(R.string.loading))
            setCanceledOnTouchOutside(false)
        }
        progress.show()
        return progress
    }

    fun showSnackbar(message: String, duration: Int) {
        // requireView throws when the fragment has no view.
        Snackbar.make(requireView(), message, duration).show()
    }

    /**
     * Holds the dialog from the most recent launchPremiumFlow call.
     */
    private var progress: ProgressDialog? = null

    /**
     * Logs the click with the offer id, which is null for the base plan. It then starts the
     * purchase for the chosen offer token.
     */
    fun launchPremiumFlow(offerToken: String, offerId: String?, product: ProductDetails) {
        progress = showLoadingDialog()
        val params = bundleOf(
            "item_id" to offerId
        )
        analyticsService.logEvent("premium_click", params)
        googleBillingService.launchPurchaseFlow(
            requireActivity(),
            BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(product)
                .setOfferToken(offerToken)
                .build()
        )
        // Dismissed as soon as launchPurchaseFlow returns. The purchase result arrives later
        // through onSubscriptionPurchaseUpdate.
        progress?.dismiss()
    }

    /**
     * Closes the host activity only when the update reports the premium product as active. Other
     * products and inactive states are ignored.
     */
    override fun onSubscriptionPurchaseUpdate(isActive: Boolean, canSubscribe: Boolean, subscriptionDetails: Subscription) {
        when {
            subscriptionDetails.productId == SettingsActivity.premiumSku && isActive -> {
                requireActivity().finish()
            }
        }
    }

    /**
     * In-app product updates need no reaction on this screen.
     */
    override fun onInAppProductPurchaseUpdate(isActive: Boolean, canPurchase: Boolean, purchaseDetails: InAppProductPurchase) {

    }
}
