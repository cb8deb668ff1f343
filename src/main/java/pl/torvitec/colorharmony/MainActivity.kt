package pl.torvitec.colorharmony

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.databinding.ActivityMainBinding
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.google.play.billing.listeners.PurchaseFlowListener

/**
 * The main screen of the application.
 */
class MainActivity : InitialActivity(), TorvitecPurchaseUpdateListener {

    /** Top level app navigation bottom bar. */
    private var navView: BottomNavigationView? = null
    /** Navigation controller used to change fragments in content view. */
    private var navController: NavController? = null
    /** Menu item used to launch remove ads purchase flow. */
    private var removeAdsButton: MenuItem? = null
    /** Menu item used to launch subs purchase flow. */
    private var subscribePremiumButton: MenuItem? = null
    private var premiumActive = false
    private var canSubscribePremium = false
    private var showSubscribePremiumButton: Boolean = false
    private var showRemoveAdsButton: Boolean = false
    /**
     * Set in onCreate. getMainView and showSnackbar throw if they are called before then.
     */
    private lateinit var binding: ActivityMainBinding

    /** For connecting and syncing data with web services. */
    private val syncService: SyncService by Delegates.instances()
    /** Access to the app sync API.  */
    private val synchronizationApi: SynchronizationApi by Delegates.instances()
    /** Health status data object will change when the server status changes.  */
    internal val healthStatus: MutableLiveData<SynchronizationApi.HealthStatus> by Delegates.instances()
    /** Single thread executor for running repeated server calls on a separate thread  */
    internal val scheduledExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    private val jobId = 1001


    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate so it can take over the
        // launch theme.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        navView = findViewById(R.id.nav_view)

        // This throws if the container is missing or is not a NavHostFragment.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment).navController
        navView?.setupWithNavController(navController!!)
        // The health status is refreshed once per creation. The repeating checks start from
        // onResume.
        syncService.updateHealthStatus()
    }

    override fun onResume() {
        super.onResume()

        // This is refreshed on every resume and is the baseline that subscription updates compare
        // against.
        premiumActive = billingService.isSubscriptionActive(SettingsActivity.premiumSku)
        setupAds()
        setupPremium()
        // Data is synced on every resume, including the first one after onCreate.
        syncService.syncData(this, null)

        // start health check
        scheduledExecutor.schedule(healthCheckTask, 0, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        scheduledExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun getMainView(): View {
        return binding.rootView
    }

    /**
     * Sets up the options menu for higher screen resolution devices.
     * @param menu - The options menu in which items are placed.
     * @return - you must return true for the menu to be displayed; if you return false it will not be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main_menu, menu)
        // Handle presentation and action of remove ads button.
        removeAdsButton = menu.findItem(R.id.action_remove_ads)
        // These flags may already have been set by resume or billing updates before the menu
        // exists, so the items start with the current visibility.
        removeAdsButton?.isVisible = showRemoveAdsButton
        subscribePremiumButton = menu.findItem(R.id.action_subscribe_premium)
        subscribePremiumButton?.isVisible = showSubscribePremiumButton
        return true
    }

    /**
     * This method is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal processing happen.
     * @param item - The menu item that was selected.
     * @return Boolean - Return false to allow normal menu processing to proceed, true to consume it here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the selection as handled. Unknown ids fall through to the default
        // handling.
        return when (item.itemId) {
            R.id.action_remove_ads -> {
                launchRemoveAdsFlow()
                true
            }
            R.id.action_subscribe_premium -> {
                openPremiumPaywall()
                true
            }
            R.id.action_settings -> {
                launchSettings()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Check if button for removing ads should be shown and toggle it as necessary.
     */
    private fun setupAds() {
        // The button is shown only when the remove-ads product can still be bought and premium can
        // still be subscribed to. Purchase updates apply the same rule.
        val offerRemoveAds = this.billingService.canPurchase(SettingsActivity.removeAdsSku) && this.billingService.canSubscribe(SettingsActivity.premiumSku)
        toggleRemoveAdsButton(offerRemoveAds)
    }

    private fun setupPremium() {
        val showPremiumOption = this.billingService.canSubscribe(SettingsActivity.premiumSku)
        toggleSubscribePremiumButton(showPremiumOption)
    }

    /** Launches settings screen. */
    private fun launchSettings() {
        val preferencesIntent = Intent(this, SettingsActivity()::class.java)
        startActivity(preferencesIntent)
    }

    /** Launches ads removal flow. */
    private fun launchRemoveAdsFlow() {
        analyticsService.logEvent("remove_ads_click", null)
        googleBillingService.launchPurchaseFlow(this, SettingsActivity.removeAdsSku, "inapp", object : PurchaseFlowListener {
            override fun handleQueryProductDetailsError(response: Int) {
                Log.e("BILLING", "SKU query error $response")
                showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_LONG)
            }

            override fun handleLaunchFlowError(response: Int) {
                Log.e("BILLING", "Flow error $response")
                showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_LONG)
            }
        })
    }

    /**
     * Shows a snackbar on the bottom of the screen with given message.
     * @param message - info to show in ths bar.
     * @param duration - how long the bar is shown.
     */
    @Suppress("SameParameterValue")
    fun showSnackbar(message: String, duration: Int) {
        Snackbar
                .make(binding.rootView, message, duration)
                .show()
    }

    override fun onInAppProductPurchaseUpdate(isActive: Boolean, canPurchase: Boolean, purchaseDetails: InAppProductPurchase) {
        // if purchase details indicate remove ads product being updated change menu
        if (purchaseDetails.productId == SettingsActivity.removeAdsSku) {
            this.toggleRemoveAdsButton(canPurchase && this.billingService.canSubscribe(SettingsActivity.premiumSku))
        }
    }

    override fun onSubscriptionPurchaseUpdate(isActive: Boolean, canSubscribe: Boolean, subscriptionDetails: Subscription) {
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            // on subscription status change sync data
            if(this.premiumActive != isActive){
                this.syncService.syncData(this, null)
            }
            // This is updated after the comparison above so the next update compares against the
            // latest state.
            this.premiumActive = isActive
            this.canSubscribePremium = canSubscribe
            this.toggleSubscribePremiumButton(canSubscribe)
            this.toggleRemoveAdsButton(this.canSubscribePremium && this.billingService.canPurchase(SettingsActivity.removeAdsSku))
        }
    }

    /**
     * Toggles remove ads button.
     * @param showButton - should button that removes ads be shown.
     */
    private fun toggleRemoveAdsButton(showButton: Boolean) {
        // Menu items are only changed on the UI thread, whichever thread calls this.
        runOnUiThread {
            // The flag is kept so onCreateOptionsMenu can apply the latest state if the menu is
            // inflated after this runs; until then the menu item is null and the safe call skips
            // it.
            showRemoveAdsButton = showButton
            if (showButton) {
                removeAdsButton?.isVisible = true
            } else {
                removeAdsButton?.isVisible = false
            }
        }
    }

    private fun toggleSubscribePremiumButton(showButton: Boolean) {
        runOnUiThread {
            showSubscribePremiumButton = showButton
            if (showButton) {
                subscribePremiumButton?.isVisible = true
            } else {
                subscribePremiumButton?.isVisible = false
            }
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Posted to the main looper so it can be called from any thread. As a result, the title
        // changes on a later main-thread pass rather than immediately.
        Handler(Looper.getMainLooper()).post {
            super.setTitle(title)
        }
    }

    fun isPremiumActive(): Boolean {
        return this.premiumActive
    }

    /**
     * @return The repeating runnable that executes the health check HTTP call against the synchronization API.
     */
    internal val healthCheckTask: Runnable
        get() = Runnable {
            synchronizationApi
                    .healthCheck()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // if in the process of finishing do not post updates to observers of status
                                if (!isFinishing && !isDestroyed) {
                                    // observeOn moves this callback to the main thread, which
                                    // LiveData requires before its value can be assigned directly.
                                    healthStatus.value = it
                                }
                            },
                            {
                                // if in the process of finishing do not post updates to observers of status
                                if (!isFinishing && !isDestroyed) {
                                    // A failure is reported to observers as a fresh status
                                    // "disconnected" rather than leaving the previous value in
                                    // place.
                                    healthStatus.value = SynchronizationApi.HealthStatus().apply { status = "disconnected" }
                                    // A failed check is retried one minute later. A successful
                                    // check is not rescheduled here, so after a success the next
                                    // check only starts from onResume.
                                    scheduledExecutor.schedule(healthCheckTask, 1, TimeUnit.MINUTES)
                                }
                            }
                    )
        }
}
