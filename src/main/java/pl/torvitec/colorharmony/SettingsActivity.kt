/*
 * Shows the app's settings screen: the activity inflates its layout and, on first creation, puts a
 * preference fragment into it, and the fragment wires each preference to an action. The fragment
 * reads billing state once while building the preferences to decide which purchase entries show.
 * It then stays registered as a purchase update listener until its view is destroyed, so later
 * purchase and subscription updates toggle those same entries. Clicks start the in-app purchase
 * flow, open the premium paywall or the store's subscription page, open the tutorial, or change
 * the night mode, and errors appear as a snackbar on the activity's main view.
 */
package pl.torvitec.colorharmony

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.billing.services.BillingService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.core.ColorHarmonyExtension
import pl.torvitec.colorharmony.databinding.ActivitySettingsBinding
import pl.torvitec.colorharmony.handlers.OnInstallHandler
import pl.torvitec.colorharmony.handlers.OnUpdateHandler
import pl.torvitec.colorharmony.ui.common.activities.BasicActivity
import pl.torvitec.colorharmony.ui.tutorials.GuideTutorialActivity
import pl.torvitec.core.BaseConfigurationBuilder
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.kotlin.Delegates.instances
import pl.torvitec.databasetools.DatabaseToolsExtension
import pl.torvitec.emails.EmailsExtension
import pl.torvitec.google.play.billing.listeners.PurchaseFlowListener
import pl.torvitec.google.play.billing.services.GoogleBillingService

class SettingsActivity : BasicActivity() {
    companion object {
        /**
         * Product id of the one-time ad removal; it is passed to the purchase flow and compared
         * against in-app purchase updates.
         */
        val removeAdsSku = "pl.torvitec.colorharmony.sku.remove.ads"
        /**
         * Subscription product id; whether it can be subscribed decides between the paywall and
         * the store account page, and whether the remove-ads group is shown.
         */
        val premiumSku = "pl.torvitec.colorharmony.sku.premium"
        /**
         * Sent together with the subscription id as query parameters of the store's subscription
         * page.
         */
        val packageName = "pl.torvitec.colorharmony"

        /**
         * Configuration of the older core ([pl.torvitec.core.Torvitec]) that the older screens built on
         * it start with: the app's older extension with the modules its instances use, and the
         * handlers that core runs on the first start and after an update.
         */
        @JvmField
        val configuration: Configuration = BaseConfigurationBuilder()
            .loadExtension(ColorHarmonyExtension::class.java)
            .loadExtension(EmailsExtension::class.java)
            .loadExtension(DatabaseToolsExtension::class.java)
            .appInstallHandler(OnInstallHandler::class.java)
            .appUpdateHandler(OnUpdateHandler::class.java)
            .build()
    }

    private lateinit var binding: ActivitySettingsBinding

    private lateinit var fragment: SettingsFragment

    /**
     * Returns the root of the inflated binding, which the fragment's snackbars attach to; it is
     * only valid after onCreate has set binding.
     */
    override fun getMainView(): View? {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After recreation the fragment manager restores the existing fragment into R.id.settings,
        // so a new one is added only on first creation.
        if (savedInstanceState == null) {
            fragment = SettingsFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, fragment)
                .commit()
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow enabled in onCreate acts like back and closes the screen; true marks the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    class SettingsFragment :
        PreferenceFragmentCompat(),
        TorvitecPurchaseUpdateListener {
        private val googleBillingService: GoogleBillingService by instances()
        private val billingService: BillingService by instances()
        private val torvitecBillingService: TorvitecBillingService by instances()
        private val analyticsService: FirebaseAnalytics by instances()
        private val colorFactory: ColorFactory by instances()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Must run before setupPreferences, because every setup step looks up its preference
            // by key in this inflated hierarchy.
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            setupPreferences()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Pairs with the registration in setupRemoveAdsPreference, so billing updates stop
            // reaching preferences whose view is gone.
            torvitecBillingService.unregisterPurchaseUpdateListener(this)
        }

        private fun setupPreferences() {
            setupRemoveAdsPreference()
            setupBuyPremiumPreference()
            setupVersionPreference()
            setupTutorialPreference()
            setupThemePreference()
        }

        /**
         * Kept after setup so that purchase updates can later show or hide this entry and its
         * parent group.
         */
        private var removeAdsPref: Preference? = null

        private fun setupRemoveAdsPreference() {
            // Registers before reading the current state, so changes made after this read still
            // reach the fragment.
            torvitecBillingService.registerPurchaseUpdateListener(this)
            // canPurchase controls only this entry, while canSubscribe controls its whole group;
            // for example, if ad removal cannot be bought but premium can be subscribed, the entry
            // hides and its group stays visible.
            val canPurchase = billingService.canPurchase(removeAdsSku)
            val canSubscribe = billingService.canSubscribe(premiumSku)
            this.removeAdsPref = findPreference("remove_ads")
            removeAdsPref?.apply {
                if (canPurchase) {
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        launchRemoveAdsFlow()
                        true
                    }
                } else {
                    isVisible = false
                }

                if (!canSubscribe) {
                    // Hides the parent group, not just this entry, whenever the subscription
                    // cannot be bought.
                    removeAdsPref!!.parent!!.isVisible = false
                }
            }
        }

        private var premiumPref: Preference? = null

        private fun setupBuyPremiumPreference() {
            premiumPref = findPreference("premium")
            // Reads subscription availability at click time rather than at setup; the paywall call
            // assumes the host is a BasicActivity.
            premiumPref!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (billingService.canSubscribe(premiumSku)) {
                    (activity as BasicActivity).openPremiumPaywall()
                } else {
                    openPlaystoreAccount()
                }
                true
            }
        }

        private fun openPlaystoreAccount() {
            // If no installed app can handle the view intent, ActivityNotFoundException is caught
            // and shown as a generic error.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=$premiumSku&package=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                val errorMessage = getString(R.string.something_went_wrong_text)
                showSnackbar(errorMessage, Snackbar.LENGTH_LONG)
                e.printStackTrace()
            }
        }

        private fun setupTutorialPreference() {
            findPreference<Preference>("tutorial")!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    startActivity(Intent(context, GuideTutorialActivity::class.java))
                    true
                }
        }

        private fun setupVersionPreference() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Converts the placeholder color to a hex string for the font tag, so the version text
            // matches that color resource.
            val placeHolderHexColor = colorFactory.buildFromColor(resources.getColor(R.color.placeholder)).hex
            val version = getString(R.string.version) + " 3.3.9"
            // Falls back to an empty string when no device id is stored, which leaves the second
            // line blank.
            val deviceId = prefs.getString("deviceId", "")
            val appVersionToShow = "<small><font color=\"$placeHolderHexColor\">" +
                version + "<br/>" + deviceId +
                "</font></small>"
            // fromHtml turns the markup into styled text: small text in the placeholder color,
            // with the version and the device id on separate lines.
            findPreference<Preference>("app_version")?.title =
                Html.fromHtml(appVersionToShow, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        }

        private fun setupThemePreference() {
            // If the screen has no theme list, the setup is skipped without error.
            val themePref = findPreference<ListPreference>("app_theme") ?: return
            themePref.setOnPreferenceChangeListener { _, newValue ->
                setTheme(newValue)
                // Returning true lets the ListPreference store the new value under app_theme.
                true
            }
        }

        private fun setTheme(theme: Any) {
            // Any value other than these three names leaves the night mode unchanged.
            when (theme.toString()) {
                "Dark" -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES) }
                "Light" -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) }
                "System" -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }
            }
        }

        /**
         * Throws if the fragment is detached or hosted by a different activity.
         */
        fun getSettingsActivity(): SettingsActivity {
            return activity!! as SettingsActivity
        }

        fun launchRemoveAdsFlow() {
            // The click is logged before the flow starts, so it is counted even when the flow then
            // fails.
            analyticsService.logEvent("remove_ads_click", null)
            // The "inapp" type marks a one-time product rather than a subscription; a failed
            // product query and a failed launch both end in the same generic snackbar.
            googleBillingService.launchPurchaseFlow(
                requireActivity(),
                removeAdsSku,
                "inapp",
                object : PurchaseFlowListener {
                    override fun handleQueryProductDetailsError(response: Int) {
                        Log.e("BILLING", "SKU query error $response")
                        val errorMessage = getString(R.string.something_went_wrong_text)
                        showSnackbar(errorMessage, Snackbar.LENGTH_LONG)
                    }

                    override fun handleLaunchFlowError(response: Int) {
                        Log.e("BILLING", "Flow error $response")
                        val errorMessage = getString(R.string.something_went_wrong_text)
                        showSnackbar(errorMessage, Snackbar.LENGTH_LONG)
                    }
                }
            )
        }

        private fun showSnackbar(message: String, length: Int) {
            // If the activity has no main view, no message is shown.
            getSettingsActivity().getMainView()?.let {
                Snackbar.make(it, message, length).show()
            }
        }

        override fun onInAppProductPurchaseUpdate(
            isActive: Boolean,
            canPurchase: Boolean,
            purchaseDetails: InAppProductPurchase
        ) {
            // Updates for other products are ignored; the entry stays visible only while the ad
            // removal can still be bought.
            if (purchaseDetails.productId == removeAdsSku)
                removeAdsPref?.isVisible = canPurchase
        }

        override fun onSubscriptionPurchaseUpdate(
            isActive: Boolean,
            canSubscribe: Boolean,
            subscriptionDetails: Subscription
        ) {
            // Applies the same rule as setup: the group holding the remove-ads entry shows only
            // while premium can be subscribed.
            if (subscriptionDetails.productId == premiumSku)
                removeAdsPref?.parent?.isVisible = canSubscribe
        }
    }
}
