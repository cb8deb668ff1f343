/*
 * Exercises the paywall, ad removal and Settings from a started `MainActivity`, against local
 * OpenID, sync and billing servers, with `TestBillingStore` playing the store. Before each test,
 * the store is reset, the servers are started and their base URL is written into preferences, and
 * only then is the lazily created application fetched. A listener then records each response code
 * the store reports into `playResults`. Screens are opened with `start`, which reuses the intent a
 * parent started, and `idle`, which alternates main-looper runs with waits on in-flight HTTP
 * calls. After each test, the servers stop and the store, AppCompat's activity list and the night
 * mode are reset for later tests.
 */
package pl.torvitec.colorharmony.premium

import android.app.Activity
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.TestBillingStore
import com.android.billingclient.api.TestBillingStore.phase
import local.server.BillingServer
import okhttp3.OkHttpClient
import local.server.OpenIdServer
import local.server.SyncServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.billing.services.BillingService
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.presetPreferences
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.SettingsActivity.Companion.premiumSku
import pl.torvitec.colorharmony.SettingsActivity.Companion.removeAdsSku
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter
import pl.torvitec.colorharmony.ui.tutorials.GuideTutorialActivity
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate

/** The paywall, removing ads and Settings, from the app's start with the billing back end up. */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PremiumTest {

    /**
     * The sync server is built on this OpenID server, so both run together per test.
     */
    private val openId = OpenIdServer()
    private val sync = SyncServer(openId)
    private lateinit var app: ColorHarmonyApplication
    /** What Play answered the app's purchase flows and queries. */
    private val playResults = mutableListOf<Int>()
    /**
     * Looked up by name from the application on every access, so it only works once `app` is
     * assigned in setup.
     */
    private val billingService get() = app.getInstance<BillingService>("billingService")

    @Before
    fun startServersThenApp() {
        // Resets first, so offers and purchases added by an earlier test in the same JVM are not
        // seen here.
        TestBillingStore.reset()
        // Starts the servers with a billing server attached and returns the base URL the app must
        // call.
        val apiBaseUrl = sync.start(BillingServer(openId))
        // The app reads apiBaseUrl from its default preferences while it starts, so they are written before.
        presetPreferences("apiBaseUrl" to apiBaseUrl)
        // With `LazyApplication` on, this first access is what creates and starts the application.
        app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
        // Appends each reported response code, so tests can read the latest answer with `last()`.
        app.getInstance<PurchasesUpdatedListenerDelegate>("purchasesUpdatedListenerDelegate")
            .registerListener { result, _ -> playResults += result.responseCode }
    }

    @After
    fun stop() {
        // Stops the servers before resetting the store, the reverse of the setup order.
        sync.stop()
        TestBillingStore.reset()
        forgetOpenActivities()
        // The settings test switches to dark mode. This puts the global default back so later
        // tests start in the system mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /** AppCompat recreates every open activity on a night-mode change, those other tests in this JVM left open too. */
    private fun forgetOpenActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    /** Runs the main looper until no call to the servers is pending (Retrofit calls them on its own threads). */
    private fun idle() {
        // The dispatcher of the app's shared OkHttp client, whose running-call count shows whether
        // a server reply is still pending.
        val calls = app.getInstance<OkHttpClient>("okHttpClient").dispatcher
        // One main-looper pass is not enough, because a server reply can post more main-thread
        // work, and that work can start new calls. The loop repeats until the looper is idle after
        // the wait.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // Each round waits at most 10 seconds for running calls, so a stuck call ends the wait
            // instead of spinning forever.
            val deadline = System.currentTimeMillis() + 10_000
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        } while (!shadowOf(Looper.getMainLooper()).isIdle)
    }

    /**
     * Without `from`, Robolectric builds a default intent for `type`. With `from`, it uses the
     * intent that parent started for `type`, so the extras match the app's own launch. The `!!`
     * fails if the parent never started it.
     */
    private fun <T : Activity> start(type: Class<T>, from: Activity? = null): T {
        // `started` drains the parent's whole queue here, so later checks on the same parent see
        // only intents started after this call.
        val intent = from?.let { started(it).firstOrNull { i -> i.component!!.className == type.name }!! }
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** What the app has started since last asked (the first-run tutorial included). */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Menu items are read from the `R.id.toolbar` view's menu, not from an options menu the
     * framework holds.
     */
    private fun menuItem(activity: Activity, id: Int) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    /**
     * Asserts the item is visible before selecting it, so a hidden item fails the test instead of
     * silently running its handler.
     */
    private fun choose(activity: Activity, id: Int) {
        assertTrue(menuItem(activity, id).isVisible)
        activity.onOptionsItemSelected(menuItem(activity, id))
        idle()
    }

    /**
     * Chooses the menu item, then builds the paywall from the exact intent `main` started.
     */
    private fun paywall(main: MainActivity): SubscribePremiumActivity {
        choose(main, R.id.action_subscribe_premium)
        return start(SubscribePremiumActivity::class.java, main)
    }

    /**
     * The settings screen holds its preference fragment in the `R.id.settings` container.
     */
    private fun settingsFragment(main: MainActivity): PreferenceFragmentCompat {
        choose(main, R.id.action_settings)
        return start(SettingsActivity::class.java, main).supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    /**
     * Two base plans, each with a plain offer and one offer of its own. Each phase gives a
     * formatted price, its amount times one million (9.99 becomes 9_990_000), and an ISO 8601
     * period such as P1M or P6M.
     */
    private fun offers() {
        TestBillingStore.addSubscriptionOffer(premiumSku, "premium-monthly", null, phase("PLN 9.99", 9_990_000, "P1M"))
        TestBillingStore.addSubscriptionOffer(premiumSku, "premium-monthly", "trial-7d", phase("Free", 0, "P1W"), phase("PLN 9.99", 9_990_000, "P1M"))
        TestBillingStore.addSubscriptionOffer(premiumSku, "premium-annual", null, phase("PLN 59.99", 59_990_000, "P1Y"))
        TestBillingStore.addSubscriptionOffer(premiumSku, "premium-annual", "intro", phase("PLN 19.99", 19_990_000, "P6M"), phase("PLN 59.99", 59_990_000, "P1Y"))
    }

    /**
     * Opens the paywall from the main menu and checks the monthly and annual cards built from the
     * offers, then skips out.
     */
    @Test
    fun paywallFromTheMainMenuListsTheOffers() {
        offers()
        val paywall = paywall(start(MainActivity::class.java))
        val text = { id: Int -> paywall.findViewById<TextView>(id).text.toString() }
        assertEquals("PLN 9.99", text(R.id.offer_price_monthly))
        // The monthly plan has a trial offer, so its button reads "start trial" instead of a plain
        // price.
        assertEquals(paywall.getString(R.string.premium_start_trial), text(R.id.subscribe_button_monthly))
        // The annual card shows the intro phase (19.99 for P6M) first, then the base price of
        // 59.99 per year.
        assertEquals("PLN 19.99", text(R.id.offer_price_annual))
        assertEquals("for the first 6 months", text(R.id.offer_price_period_annual))
        assertEquals("then PLN 59.99 per year", text(R.id.offer_price_description_annual))
        assertEquals("33% off", text(R.id.offer_header_annual_discount))
        assertTrue(paywall.findViewById<View>(R.id.subscribe_button_annual).isEnabled)
        paywall.findViewById<View>(R.id.skip_button).performClick()
        assertTrue(paywall.isFinishing)
    }

    /**
     * Until a purchase is added, the purchase flow ends `USER_CANCELED` and premium features lead
     * back to the paywall. Once the test adds the purchase, the paywall closes, premium menu items
     * hide, and sharing opens the share sheet instead.
     */
    @Test
    fun purchaseFlowEndsUnpaidUntilTheTestBuysThenPremiumOpens() {
        offers()
        val main = start(MainActivity::class.java)
        val paywall = paywall(main)
        paywall.findViewById<View>(R.id.subscribe_button_annual).performClick()
        idle()
        assertEquals(BillingResponseCode.USER_CANCELED, playResults.last())
        assertFalse(paywall.isFinishing)
        assertFalse(billingService.isSubscriptionActive(premiumSku))
        // Started without a parent, so it gets a default intent; this screen is used to reach a
        // premium-gated action.
        val advanced = start(AdvancedActivity::class.java)
        advanced.findViewById<View>(R.id.add_new_color_buttton).performClick()
        idle()
        advanced.findViewById<View>(R.id.share_button).performClick()
        // While unpaid, sharing here must start the paywall.
        assertTrue(started(advanced).any { it.component!!.className == SubscribePremiumActivity::class.java.name })

        // Adding the purchase to the store is what flips the subscription to active; `idle` lets
        // the app learn of it.
        TestBillingStore.addPurchase(premiumSku, ProductType.SUBS)
        idle()
        assertTrue(paywall.isFinishing)
        assertTrue(billingService.isSubscriptionActive(premiumSku))
        assertFalse(menuItem(main, R.id.action_subscribe_premium).isVisible)
        assertFalse(menuItem(main, R.id.action_remove_ads).isVisible)
        // A newly started paywall finishes itself at once when premium is already active.
        assertTrue(start(SubscribePremiumActivity::class.java).isFinishing)
        val settings = settingsFragment(main)
        settings.findPreference<Preference>("premium")!!.performClick()
        // `single` works because opening Settings drained `main`'s queue. The only new intent is
        // the Play subscriptions page for this product.
        assertTrue(started(main).single().data.toString().startsWith("https://play.google.com/store/account/subscriptions?sku=$premiumSku"))
        val advancedNow = start(AdvancedActivity::class.java)
        advancedNow.findViewById<View>(R.id.add_new_color_buttton).performClick()
        idle()
        started(advancedNow)
        advancedNow.findViewById<View>(R.id.share_button).performClick()
        assertTrue(started(advancedNow).none { it.component!!.className == SubscribePremiumActivity::class.java.name })
        assertTrue(advancedNow.supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!.isAdded)
    }

    /**
     * Ad removal is tried from the menu and from Settings; both flows end `USER_CANCELED` and the
     * ad stays. After the test adds the in-app purchase, ad loading is switched off and both entry
     * points hide.
     */
    @Test
    fun removeAdsFromTheMenuAndSettingsThenTheTestsPurchaseTurnsTheAdsOff() {
        TestBillingStore.addInAppProduct(removeAdsSku)
        val main = start(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.palettes_list).adapter as ConcatAdapter
        // The palette list concatenates adapters, and exactly one of them must be the ad adapter.
        val ads = list.adapters.filterIsInstance<AdPaletteListAdapter>().single()
        val configuration = app.getInstance<Configuration>("configuration")
        assertTrue(ads.adVisible)
        choose(main, R.id.action_remove_ads)
        assertEquals(BillingResponseCode.USER_CANCELED, playResults.last())
        playResults.clear()
        val removeAds = settingsFragment(main).findPreference<Preference>("remove_ads")!!
        removeAds.performClick()
        idle()
        assertEquals(BillingResponseCode.USER_CANCELED, playResults.last())
        assertTrue(ads.adVisible)
        // Ad loading is still on after both cancelled flows, so cancelling changes nothing.
        assertEquals(true, configuration.getBoolean("admobLoadAd"))

        TestBillingStore.addPurchase(removeAdsSku, ProductType.INAPP)
        idle()
        assertEquals(false, configuration.getBoolean("admobLoadAd"))
        assertTrue(billingService.isInAppProductActive(removeAdsSku))
        assertFalse(ads.adVisible)
        assertFalse(menuItem(main, R.id.action_remove_ads).isVisible)
        assertFalse(removeAds.isVisible)
    }

    /**
     * Checks the version and device id in Settings and the premium, tutorial and storage entries.
     * It then picks the dark theme, which the app stores and applies the next time it starts from
     * the splash screen.
     */
    @Test
    fun settingsShowVersionAndDeviceIdStoreTheDarkThemeAppliedOnTheNextStart() {
        // Earlier tests in the JVM may have left activities open, and the night-mode change below
        // would make AppCompat recreate them.
        forgetOpenActivities()
        val main = start(MainActivity::class.java)
        val settings = settingsFragment(main)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val version = settings.findPreference<Preference>("app_version")!!.title.toString()
        // The title must contain both the version string and the device id stored in default
        // preferences; the message shows the actual title on failure.
        assertTrue(version, version.contains(app.getString(R.string.version)) && version.contains(prefs.getString("deviceId", null)!!))
        settings.findPreference<Preference>("premium")!!.performClick()
        // Building the paywall from the settings screen's started intents asserts that the premium
        // entry launched it.
        start(SubscribePremiumActivity::class.java, settings.requireActivity())

        settings.findPreference<Preference>("tutorial")!!.performClick()
        assertEquals(GuideTutorialActivity::class.java.name, started(main).single().component!!.className)
        settings.findPreference<Preference>("external_storage")!!.performClick()
        // Clicking the entry stores "EXTERNAL" directly in default preferences.
        assertEquals("EXTERNAL", prefs.getString("mediaStorageType", null))

        settings.findPreference<ListPreference>("app_theme")!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 2 of the theme list is the one stored as "Dark".
        shadowOf(dialog.listView).performItemClick(2)
        idle()
        assertEquals("Dark", prefs.getString("app_theme", null))
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) // as in a new process
        val splash = start(SplashScreenActivity::class.java)
        // The `MainActivity` the splash started must come up in night mode, which proves the
        // stored theme is applied at start.
        val next = start(MainActivity::class.java, splash)
        assertEquals(UI_MODE_NIGHT_YES, next.resources.configuration.uiMode and UI_MODE_NIGHT_MASK)
    }
}
