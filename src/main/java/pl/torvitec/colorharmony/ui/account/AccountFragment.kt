/*
 * Builds the account screen: a signed-in or signed-out section, a synchronization panel and a
 * premium subscription panel, all redrawn from the subscription and health-status LiveData, the
 * stored preference flags and the sync service. Every subscription change, whether read from the
 * billing cache or pushed by a purchase callback, goes through processNewSubscription, which
 * stores it and redraws all three panels. getSynchronizationState turns health, subscription,
 * flags and sync activity into one SynchronizationState, and setupSynchronizationSection draws
 * that state. Listeners on the authorization, billing and sync services are registered in
 * onViewCreated and removed in onDestroyView, so callbacks only arrive while the binding holds a
 * live view.
 */
package pl.torvitec.colorharmony.ui.account

import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime
import pl.torvitec.auth.listeners.SessionListener
import pl.torvitec.auth.listeners.UserDataListener
import pl.torvitec.auth.user.UserData
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.Store
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.billing.services.BillingService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.databinding.FragmentAccountBinding
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi.HealthStatus
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.synchronization.service.SyncService.OnSyncProgressListener
import pl.torvitec.colorharmony.synchronization.service.SyncService.SyncError
import pl.torvitec.colorharmony.ui.common.activities.BasicActivity
import pl.torvitec.core.kotlin.Delegates.instances

/**
 * Implements four listener interfaces; callback work that touches views is wrapped in
 * runOnUiThread, either directly or through setupSynchronizationSection and updateProgress.
 */
class AccountFragment : Fragment(),
    SessionListener,
    UserDataListener,
    OnSyncProgressListener,
    TorvitecPurchaseUpdateListener {
    /**
     * Assigned in onCreateView; because it is lateinit, any read before inflation throws, which is
     * why listeners are only registered once the view exists.
     */
    private lateinit var binding: FragmentAccountBinding
    /**
     * Stays null until onCreateView; every read uses safe calls, so a missing instance makes the
     * sync_disabled_manually and synced_partially flags read as false.
     */
    private var preferences: SharedPreferences? = null
    private val syncService by instances<SyncService>()
    private val torvitecBillingService by instances<TorvitecBillingService>()
    private val billingService by instances<BillingService>()
    private val analyticsService by instances<FirebaseAnalytics>()

    /**
     * Only a value whose status is exactly "ok" counts as connected; a null value or any other
     * string makes getSynchronizationState return DISCONNECTED.
     */
    private val healthStatus by instances<MutableLiveData<HealthStatus>>()
    /**
     * A null value means no subscription. It is written in processNewSubscription and cleared in
     * showSectionNotLoggedIn, and read by every panel that depends on premium status.
     */
    private val subscription by instances<MutableLiveData<Subscription?>>()
    /**
     * Formats the last sync time as relative text, used only on API 26 and newer.
     */
    private val prettyTime = PrettyTime()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates without the container, through the fragment's own layoutInflater; the binding's
        // root is what gets returned.
        binding = FragmentAccountBinding.inflate(layoutInflater)
        val root = binding.root

        // Must be assigned before updateSubscription and setupView, because both paths reach
        // getSynchronizationState, which reads preference flags.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity as Context)

        // Called on the main thread, so runOnUiThread in processNewSubscription runs its block at
        // once and the cached subscription is set before setupView draws.
        updateSubscription()

        setupView()

        // Uses the activity as lifecycle owner, so the observer follows the activity and not the
        // fragment's view; the isAdded check skips redraws while the fragment is detached.
        getMainActivity()?.let { activity ->
            healthStatus.observe(activity) {
                if (isAdded && binding != null) {
                    // Each health change re-reads authorization, asks for user data again and
                    // reattaches every click listener.
                    setupView()
                }
            }
        }

        return root
    }

    /**
     * Redraws the three panels from current values every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        setupSynchronizationSection()
        setupSubscriptionSection()
        setupAccountSection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration waits for onViewCreated because callbacks write to binding; onDestroyView
        // mirrors each call so no callback reaches a destroyed view.
        getMainActivity()?.activityAuthorizationService?.registerSessionListener(this)
        getMainActivity()?.activityAuthorizationService?.registerUserDataListener(this)
        torvitecBillingService.registerPurchaseUpdateListener(this)
        syncService.registerListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.activityAuthorizationService?.unregisterSessionListener(this)
        getMainActivity()?.activityAuthorizationService?.unregisterUserDataListener(this)
        torvitecBillingService.unregisterPurchaseUpdateListener(this)
        syncService.unregisterListener(this)
    }

    private fun setupView() {
        // A missing activity or authorization service counts as signed out.
        val userLoggedIn = getMainActivity()?.activityAuthorizationService?.isAuthorized() ?: false
        if (userLoggedIn) {
            showSectionLoggedIn()

            // Passes this fragment as listener; the result arrives through handleUserDataUpdate.
            getMainActivity()?.activityAuthorizationService?.getUserData(this, true)
        } else {
            showSectionNotLoggedIn()
        }

        // setOnClickListener replaces any earlier listener, so calling setupView again does not
        // stack handlers.
        binding.buttonSignIn.setOnClickListener {
            logEvent("sign_in")
            getMainActivity()?.login(binding.root)
        }

        binding.buttonSignOut.setOnClickListener {
            logEvent("sign_out")
            getMainActivity()?.logout(binding.root)
        }

        binding.buttonManageAccount.setOnClickListener {
            logEvent("manage_account")
            getMainActivity()?.openAccountConsole(binding.root)
        }

        binding.buttonSyncNow.setOnClickListener {
            logEvent("sync_now")
            // The button is disabled before the sync starts, which blocks repeated taps;
            // onProgress turns it back on when progress reaches 100.
            binding.buttonSyncNow.isEnabled = false
            binding.buttonSyncNow.setTextColor(resources.getColor(R.color.text_color_disabled))
            // A sync starts only while an activity is attached, but the progress reset below runs
            // either way.
            activity?.let {
                syncService.syncData(it, this)
            }
            // Resets the bar and sets the text to "0 %"; the redraw that follows shows IN_PROGRESS
            // only if syncService already reports a running sync.
            updateProgress(0)
            setupSynchronizationSection()
        }

        binding.buttonEnableSync.setOnClickListener {
            // DISABLED, meaning healthy but without an active subscription, leads to the paywall.
            // DISABLED_MANUALLY clears the flag and redraws. In any other state the click does
            // nothing.
            if (getSynchronizationState() == SynchronizationState.DISABLED) {
                openPremiumPaywall()
            } else if (getSynchronizationState() == SynchronizationState.DISABLED_MANUALLY) {
                logEvent("enable_sync_manually")
                preferences?.edit()?.putBoolean("sync_disabled_manually", false)?.apply()
                // Posts the redraw 50 ms later; passing false turns DISABLED_MANUALLY or ENABLED
                // into ENABLED without relying on the flag that was just written.
                binding.buttonEnableSync.postDelayed(
                    {
                        setupSynchronizationSection(false)
                    },
                    50
                )
            }
        }

        binding.buttonDisableSync.setOnClickListener {
            logEvent("disable_sync_manually")
            // Passing true makes the redraw show DISABLED_MANUALLY whatever state is computed,
            // even DISCONNECTED.
            preferences?.edit()?.putBoolean("sync_disabled_manually", true)?.apply()
            binding.buttonDisableSync.postDelayed(
                {
                    setupSynchronizationSection(true)
                },
                50
            )
        }

        binding.buttonManageSubscriptions.setOnClickListener {
            logEvent("manage_subscriptions")
            openPlaystoreAccount()
        }

        binding.buttonSubscribeNow.setOnClickListener {
            logEvent("subscribe_now")
            openPremiumPaywall()
        }

        // When the view is rebuilt during a running sync, the bar resumes from the service's
        // current progress and not from zero.
        if (getSynchronizationState() == SynchronizationState.IN_PROGRESS) {
            updateProgress(syncService.syncProgress)
        }
    }

    private fun openPremiumPaywall() {
        // The paywall opens only when billing reports the premium SKU as purchasable; the cast
        // throws if the activity is not a BasicActivity.
        if (billingService.canSubscribe(SettingsActivity.premiumSku)) {
            (activity as BasicActivity).openPremiumPaywall()
        }
    }

    /**
     * The override works like this: true always gives DISABLED_MANUALLY; false gives ENABLED only
     * when the computed state is DISABLED_MANUALLY or ENABLED; null keeps the computed state. For
     * example, false with a computed DISCONNECTED still draws DISCONNECTED.
     */
    private fun setupSynchronizationSection(disabledManually: Boolean? = null) {
        // Wrapped so it can be called from sync callbacks; with no attached activity, nothing is
        // drawn.
        activity?.runOnUiThread {
            var sync = getSynchronizationState()

            // the passed value overrides the stored state
            when (disabledManually) {
                true -> sync = SynchronizationState.DISABLED_MANUALLY
                false -> if (sync in listOf(
                        SynchronizationState.DISABLED_MANUALLY,
                        SynchronizationState.ENABLED
                    )
                ) { // enable sync if previously disabled manually and only in case when disabled manually or enabled
                    sync = SynchronizationState.ENABLED
                }
                null -> {}
            }

            when (sync) {
                SynchronizationState.DISABLED, SynchronizationState.DISABLED_MANUALLY -> {
                    binding.buttonDisableSync.visibility = View.GONE
                    binding.buttonEnableSync.visibility = View.VISIBLE
                    binding.iconSynchronization.setImageResource(R.drawable.ic_cloud_off_outline)

                    // DISABLED shows the premium banner and hides Sync Now; DISABLED_MANUALLY
                    // keeps Sync Now visible but greyed and not clickable.
                    if (sync == SynchronizationState.DISABLED) {
                        binding.bannerSynchronizePremium.root.visibility = View.VISIBLE
                        binding.buttonSyncNow.visibility = View.GONE
                    } else {
                        binding.bannerSynchronizePremium.root.visibility = View.GONE
                        binding.buttonSyncNow.visibility = View.VISIBLE
                        binding.buttonSyncNow.isClickable = false
                        context?.resources?.getColor(R.color.text_color_disabled)
                            ?.let { binding.buttonSyncNow.setTextColor(it) }
                    }

                    binding.separatorSynchronization.visibility = View.VISIBLE
                    binding.progressBarSynchronization.visibility = View.GONE
                    binding.subheaderSynchronization.text =
                        context?.resources?.getString(R.string.disabled)
                }
                // Neither the subheader text nor the bar value is set here; updateProgress
                // supplies both.
                SynchronizationState.IN_PROGRESS -> {
                    binding.buttonDisableSync.visibility = View.VISIBLE
                    binding.buttonEnableSync.visibility = View.GONE
                    binding.buttonSyncNow.visibility = View.VISIBLE
                    binding.buttonSyncNow.isClickable = false
                    context?.resources?.getColor(R.color.text_color_disabled)?.let {
                        binding.buttonSyncNow.setTextColor(it)
                    }

                    binding.bannerSynchronizePremium.root.visibility = View.GONE

                    binding.separatorSynchronization.visibility = View.GONE
                    binding.progressBarSynchronization.visibility = View.VISIBLE
                    context?.resources?.getColor(R.color.green)
                        ?.let { binding.progressBarSynchronization.setIndicatorColor(it) }
                }
                // Both states show a full red bar. DISCONNECTED disables Sync Now, while
                // PARTIALLY_SYNCHRONIZED leaves it enabled so the user can try again.
                SynchronizationState.DISCONNECTED, SynchronizationState.PARTIALLY_SYNCHRONIZED -> {
                    binding.buttonDisableSync.visibility = View.VISIBLE
                    binding.buttonEnableSync.visibility = View.GONE
                    binding.buttonEnableSync.visibility = View.GONE
                    binding.buttonSyncNow.visibility = View.VISIBLE
                    binding.buttonSyncNow.isClickable = true
                    // Borrows the userName text colours to undo an earlier greyed-out colour.
                    binding.buttonSyncNow.setTextColor(binding.userName.textColors)
                    binding.iconSynchronization.setImageResource(R.drawable.ic_cloud_alert_outline)
                    binding.bannerSynchronizePremium.root.visibility = View.GONE

                    binding.separatorSynchronization.visibility = View.GONE
                    binding.progressBarSynchronization.visibility = View.VISIBLE
                    context?.resources?.getColor(R.color.red)
                        ?.let { binding.progressBarSynchronization.setIndicatorColor(it) }
                    binding.progressBarSynchronization.progress = 100
                    if (sync == SynchronizationState.DISCONNECTED) {
                        binding.buttonSyncNow.isEnabled = false
                        binding.subheaderSynchronization.text =
                            context?.resources?.getString(R.string.disconnected)
                    } else {
                        binding.buttonSyncNow.isEnabled = true
                        binding.subheaderSynchronization.text =
                            context?.resources?.getString(R.string.partially_synced)
                    }
                }
                SynchronizationState.ENABLED -> {
                    binding.buttonDisableSync.visibility = View.VISIBLE
                    binding.buttonEnableSync.visibility = View.GONE
                    binding.buttonSyncNow.visibility = View.VISIBLE
                    binding.buttonSyncNow.isClickable = true
                    binding.buttonSyncNow.setTextColor(binding.userName.textColors)
                    binding.bannerSynchronizePremium.root.visibility = View.GONE
                    binding.iconSynchronization.setImageResource(R.drawable.ic_cloud_check_variant_outline)

                    binding.separatorSynchronization.visibility = View.GONE
                    binding.progressBarSynchronization.visibility = View.VISIBLE
                    context?.resources?.getColor(R.color.green)
                        ?.let { binding.progressBarSynchronization.setIndicatorColor(it) }
                    binding.progressBarSynchronization.progress = 100
                    // The timestamp is stored in milliseconds. Because contains() is checked
                    // first, the Date().time fallback is never the value shown. Without a stored
                    // timestamp, the panel shows the never-synchronized text and a grey bar.
                    if (preferences?.contains("last_sync_images") == true) {
                        val date = Date(
                            preferences?.getLong(
                                "last_sync_images",
                                Date().time
                            ) ?: Date().time
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            binding.subheaderSynchronization.text =
                                prettyTime.format(date)
                        } else {
                            binding.subheaderSynchronization.text =
                                SimpleDateFormat("dd-MM-yyyy HH:mm").format(
                                    date
                                )
                        }
                        context?.resources?.getColor(R.color.green)
                            ?.let { binding.progressBarSynchronization.setIndicatorColor(it) }
                    } else {
                        binding.subheaderSynchronization.text =
                            context?.resources?.getString(R.string.never_synchronized)
                        context?.resources?.getColor(R.color.text_color_disabled)
                            ?.let { binding.progressBarSynchronization.setIndicatorColor(it) }
                    }
                }
            }
        }
    }

    /**
     * Checks run in priority order: health first, so a failed health check gives DISCONNECTED even
     * without a subscription. Next comes the active subscription, then the manual flag, then the
     * running sync, then the partial flag. For example, healthy plus active plus manual flag plus
     * a running sync gives DISABLED_MANUALLY.
     */
    private fun getSynchronizationState(): SynchronizationState {
        val status = healthStatus.value
        return if (status?.status != "ok") {
            SynchronizationState.DISCONNECTED
        } else if (subscription.value != null && subscription.value!!.isActive()) {
            if (preferences?.getBoolean("sync_disabled_manually", false) == true) {
                SynchronizationState.DISABLED_MANUALLY
            } else {
                if (syncService.isSyncInProgress) {
                    SynchronizationState.IN_PROGRESS
                } else if (preferences?.getBoolean("synced_partially", false) == true) {
                    SynchronizationState.PARTIALLY_SYNCHRONIZED
                } else {
                    SynchronizationState.ENABLED
                }
            }
        } else {
            SynchronizationState.DISABLED
        }
    }

    /**
     * Each value picks one layout branch in setupSynchronizationSection.
     */
    enum class SynchronizationState {
        ENABLED,
        DISABLED,
        DISABLED_MANUALLY,
        IN_PROGRESS,
        DISCONNECTED,
        PARTIALLY_SYNCHRONIZED
    }

    /**
     * With an active subscription, Manage Subscriptions is clickable only for GOOGLEPLAY
     * purchases, the ones openPlaystoreAccount can open; for any other store it is greyed.
     */
    private fun setupSubscriptionSection() {
        if (subscription.value != null && subscription.value!!.isActive()) {
            binding.currentPlanSeparator.visibility = View.VISIBLE
            binding.currentPlan.visibility = View.VISIBLE
            binding.buttonManageSubscriptions.visibility = View.VISIBLE
            binding.buttonSubscribeNow.visibility = View.GONE

            when (subscription.value?.store) {
                Store.GOOGLEPLAY -> {
                    binding.buttonManageSubscriptions.isClickable = true
                    binding.buttonManageSubscriptions.setTextColor(binding.userName.textColors)
                }
                else -> {
                    binding.buttonManageSubscriptions.isClickable = false
                    binding.buttonManageSubscriptions.setTextColor(resources.getColor(R.color.text_color_disabled))
                }
            }

            val subscriptionName = getCurrentSubscriptionName()
            // An empty name, from an unknown basePlanId or a detached fragment, hides the plan
            // rows.
            if (subscriptionName == "") {
                binding.currentPlanSeparator.visibility = View.GONE
                binding.currentPlan.visibility = View.GONE
            } else {
                binding.currentPlanSeparator.visibility = View.VISIBLE
                binding.currentPlan.visibility = View.VISIBLE
                binding.currentSubscriptionName.text = subscriptionName
            }
            binding.currentPlan.stopLoading()
        } else {
            binding.currentPlanSeparator.visibility = View.GONE
            binding.currentPlan.visibility = View.GONE
            binding.buttonManageSubscriptions.visibility = View.GONE
            binding.buttonSubscribeNow.visibility = View.VISIBLE
        }
    }

    /**
     * Maps the subscription's basePlanId to a display string; a null subscription, an unmatched id
     * or a null context each give "".
     */
    private fun getCurrentSubscriptionName(): String {
        return when (subscription.value?.basePlanId) {
            premiumAnnuallyPlanId -> context?.resources?.getString(R.string.premium_annually_plan_name)
                ?: ""
            premiumAnnuallyTrialPlanId -> context?.resources?.getString(R.string.premium_annually_trial_plan_name)
                ?: ""
            premiumMonthlyPlanId -> context?.resources?.getString(R.string.premium_monthly_plan_name)
                ?: ""
            premiumMonthlyTrialPlanId -> context?.resources?.getString(R.string.premium_monthly_trial_plan_name)
                ?: ""
            else -> ""
        }
    }

    private fun showSectionLoggedIn() {
        binding.sectionNotLoggedIn.visibility = View.GONE
        binding.sectionLoggedIn.visibility = View.VISIBLE

        // Reloads the cached subscription each time the signed-in section is shown.
        updateSubscription()
    }

    private fun showSectionNotLoggedIn() {
        binding.sectionNotLoggedIn.visibility = View.VISIBLE
        binding.sectionLoggedIn.visibility = View.GONE

        // Signed out but with active premium, a hint to sign in is shown; nothing here hides it
        // again.
        if (billingService.isSubscriptionActive(SettingsActivity.premiumSku)) {
            binding.signInSynchronizationHint.visibility = View.VISIBLE
        }

        // LiveData setValue must run on the main thread; this clear does not redraw the panels by
        // itself.
        subscription.value = null
    }

    override fun userLoggedIn() {
        showSectionLoggedIn()
        updateViewsWithUpdatedSubscription()
        updateSubscription()

        // Runs the Sync Now listener as a tap would, so each sign-in logs sync_now and starts a
        // sync.
        binding.buttonSyncNow.performClick()
    }

    override fun userLoggedOut() {
        showSectionNotLoggedIn()
    }

    /**
     * Fills the name and email from the user data requested in setupView.
     */
    override fun handleUserDataUpdate(userData: UserData) {
        binding.userName.text = userData.name
        binding.email.text = userData.email
        binding.userInfo.stopLoading()
    }

    /**
     * Returns null when the fragment is detached; a host of another type throws
     * ClassCastException.
     */
    fun getMainActivity(): MainActivity? {
        return activity as MainActivity?
    }

    private fun openPlaystoreAccount() {
        try {
            // Opens the Play Store subscription page, with the premium SKU and package name in the
            // query; when no app handles ACTION_VIEW, a snackbar appears instead.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/account/subscriptions?sku=" + SettingsActivity.premiumSku + "&package=" + SettingsActivity.packageName
                )
            )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            getMainActivity()?.showSnackbar(
                context?.resources?.getString(R.string.something_went_wrong_text) ?: "",
                BaseTransientBottomBar.LENGTH_LONG
            )
            e.printStackTrace()
        }
    }

    private fun updateSubscription() {
        // The cached value may be null, which processNewSubscription treats as no subscription.
        processNewSubscription(torvitecBillingService.getSubscriptionCached(SettingsActivity.premiumSku))
    }

    private fun setupAccountSection() {
        // The profile's premium banner follows the same active-subscription test as the other
        // panels.
        if (subscription.value != null && subscription.value!!.isActive()) {
            binding.bannerProfilePremium.root.visibility = View.VISIBLE
        } else {
            binding.bannerProfilePremium.root.visibility = View.GONE
        }
    }

    /**
     * Every subscription change passes through here. The block runs on the UI thread because
     * setValue and the view updates need it, and then all three panels are redrawn.
     */
    private fun processNewSubscription(it: Subscription?) {
        getMainActivity()?.runOnUiThread {
            subscription.value = it
            updateViewsWithUpdatedSubscription()
        }
    }

    private fun updateViewsWithUpdatedSubscription() {
        setupSynchronizationSection()
        setupSubscriptionSection()
        setupAccountSection()
    }

    /**
     * ALREADY_RUNNING is ignored, a connection error shows a snackbar and redraws, and an
     * authorization failure starts sign-in. Any other error is only logged.
     */
    override fun onError(error: SyncError) {
        Log.e("ERROR", error.name)
        if (error == SyncService.SyncError.ALREADY_RUNNING) {
            return
        } else if (error == SyncService.SyncError.CONNECTION_ERROR) {
            getMainActivity()?.showSnackbar(
                context?.resources?.getString(R.string.something_went_wrong_text) ?: "",
                BaseTransientBottomBar.LENGTH_LONG
            )
            setupSynchronizationSection()
        } else if (error == SyncService.SyncError.AUTHORIZATION_FAILED) {
            getMainActivity()?.login(binding.root)
        }
    }

    override fun onProgress(progress: Int) {
        updateProgress(progress)
        // At 100 Sync Now is enabled again, and the redraw replaces the "100 %" text with the text
        // for the current state.
        if (progress == 100) {
            activity?.runOnUiThread {
                binding.buttonSyncNow.isEnabled = true
                setupSynchronizationSection()
            }
        }
    }

    private fun updateProgress(progress: Int) {
        activity?.runOnUiThread {
            // Animates the bar's progress property from its current value to the new one.
            ObjectAnimator.ofInt(binding.progressBarSynchronization, "progress", progress).start()
            binding.subheaderSynchronization.text = "$progress %"
            binding.iconSynchronization.setImageResource(R.drawable.ic_cloud_sync_outline)
        }
    }

    /**
     * Shows a loading dialog that touches outside cannot cancel; the caller must dismiss the
     * returned dialog.
     */
    private fun showLoadingDialog(): ProgressDialog {
        val loadingDialog = ProgressDialog(activity as Context)
        loadingDialog.setMessage(context?.resources?.getString(R.string.loading))
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        return loadingDialog
    }

    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription,
    ) {
        // Updates for other products are dropped; only subscriptionDetails is stored.
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            processNewSubscription(subscriptionDetails)
        }
    }

    override fun onSubscriptionDeactivation(productId: String) {
        // Any deactivation clears the subscription, whatever productId it carries.
        processNewSubscription(null)
    }

    fun logEvent(name: String) {
        val bundle = Bundle()
        // Every event carries the same screen-name parameter, "AccountActivity".
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "AccountActivity")
        analyticsService.logEvent(name, bundle)
    }

    companion object {
        /**
         * Compared against basePlanId in getCurrentSubscriptionName to choose the plan's display
         * name.
         */
        const val premiumMonthlyPlanId = "pl-torvitec-colorharmony-premium-monthly"
        const val premiumAnnuallyPlanId = "pl-torvitec-colorharmony-premium-annually"
        const val premiumMonthlyTrialPlanId = "pl-torvitec-colorharmony-monthly-trial"
        const val premiumAnnuallyTrialPlanId = "pl-torvitec-colorharmony-annually-trial"
    }
}
