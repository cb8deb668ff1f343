/*
 * Shows the user's palettes with an optional ad row and a floating menu, and keeps the ad and the
 * menu's pro entry in step with purchase state. onCreateView inflates the layout and wires the
 * list adapter and menu. onResume registers this fragment for purchase updates and reads the
 * current state from billing. onPause unregisters it, so purchase callbacks arrive only while the
 * fragment is resumed. Those callbacks pass the reported active flag straight to setupShowingAd
 * instead of asking billing again, and toggleAd adds or removes the ad row at position 0.
 */
package pl.torvitec.colorharmony.ui.palettes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.play.core.review.ReviewManagerFactory
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.billing.services.BillingService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter
import pl.torvitec.colorharmony.ui.common.fragments.PaletteListFragment
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.google.play.billing.services.GoogleBillingService

class PalettesFragment : PaletteListFragment(), TorvitecPurchaseUpdateListener {

    private val googleBillingService: GoogleBillingService by Delegates.instances()
    private val billingService: BillingService by Delegates.instances()
    private val torvitecBillingService: TorvitecBillingService by Delegates.instances()

    /**
     * The factory lambda runs when the view model is first accessed, so requireContext needs the
     * fragment to be attached at that moment.
     */
    override val palettesViewModel: PalettesViewModel by viewModels {
        PalettesViewModelFactory(
            requireContext()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_palettes, container, false)
        setupPalettesAdapter(rootView!!, true)

        fabMenu = rootView!!.findViewById(R.id.fab_menu)
        setFabListeners(false)

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Posted to the view's queue, so it runs after the current work on that thread; if there
        // is no view yet, nothing in the block runs, including listener registration.
        view?.post {
            torvitecBillingService.registerPurchaseUpdateListener(this)

            // Passing true makes setupShowingAd ask billing for the current state itself.
            setupShowingAd(true)

            // The pro entry is shown only while the premium subscription is inactive.
            fabMenu?.setProVisible(
                !billingService.isSubscriptionActive(
                    SettingsActivity.premiumSku
                )
            )

            fabMenu?.setMenu(R.menu.menu_main)
        }

        // Ask for a Play review once the user has more than four palettes
        context?.let {
            // A missing live data or value counts as 0, so four palettes give no prompt and five
            // do; the check runs again on every resume.
            if ((palettesViewModel.palettesLiveData?.value?.size ?: 0) > 4) {
                val reviewManager = ReviewManagerFactory.create(it)
                val reviewInfo = reviewManager.requestReviewFlow()
                // The review flow is launched only if the request succeeded and the fragment still
                // has an activity.
                reviewInfo.addOnCompleteListener { t ->
                    if (t.isSuccessful) {
                        val reviewInfo = t.result
                        activity?.let {
                            reviewManager.launchReviewFlow(it, reviewInfo)
                        }

                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Matches the registration made in onResume.
        torvitecBillingService.unregisterPurchaseUpdateListener(this)
    }

    override fun onInAppProductPurchaseUpdate(
        isActive: Boolean,
        canPurchase: Boolean,
        purchaseDetails: InAppProductPurchase
    ) {
        // Updates for other products are ignored.
        if (purchaseDetails.productId == SettingsActivity.removeAdsSku) {
            activity?.runOnUiThread {
                setupShowingAd(false, isActive)
            }
        }
    }

    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription
    ) {
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            fabMenu?.setProVisible(!isActive)

            // The menu reset and the ad change run on the UI thread.
            activity?.runOnUiThread {
                fabMenu?.setMenu(R.menu.menu_main)
                setupShowingAd(false, isActive)
            }
        }
    }

    /**
     * With doChecks false the given flag decides: null or false show the ad, true hides it. With
     * doChecks true the ad is hidden if either the remove-ads product or the premium subscription
     * is active, and nothing happens without a context.
     */
    private fun setupShowingAd(doChecks: Boolean, isActive: Boolean? = null) {
        if (!doChecks)
            toggleAd(isActive != true)
        else if (context != null)
            toggleAd(
                !(billingService.isInAppProductActive(SettingsActivity.removeAdsSku)
                        || billingService.isSubscriptionActive(SettingsActivity.premiumSku))
            )
    }

    /**
     * Acts only when the requested state differs from the adapter's flag. For example, going from
     * hidden to visible with itemCount 0 notifies an insert at row 0. Nothing happens if there is
     * no AdPaletteListAdapter.
     */
    private fun toggleAd(adVisible: Boolean) {
        recyclerView
        val adAdapter: AdPaletteListAdapter? =
            adapter.adapters.firstOrNull { it is AdPaletteListAdapter } as? AdPaletteListAdapter
        adAdapter?.let {
            if (it.adVisible != adVisible) {
                if (adVisible) {
                    if (it.itemCount < 1)
                        it.notifyItemInserted(0)
                } else {
                    if (it.itemCount > 0)
                        it.notifyItemRemoved(0)
                }

                // The flag is updated after the notification, so repeating a call with the same
                // value does nothing.
                it.adVisible = adVisible
            }
        }
    }

}

const val PALETTE_ID = "palette_id"
