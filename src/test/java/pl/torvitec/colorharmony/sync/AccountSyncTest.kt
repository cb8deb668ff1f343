package pl.torvitec.colorharmony.sync

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.TestBillingStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import local.server.BillingServer
import local.server.OpenIdServer
import local.server.SyncServer
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowPackageManager
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.account.AccountFragment
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.Image
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.media.services.MediaService
import com.android.billingclient.api.BillingClient
import android.graphics.Bitmap
import android.graphics.Color
import java.util.UUID

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountSyncTest {

    private val openId = OpenIdServer().signInAs("u1", "Jane Doe", "jane@example.com")
    private val sync = SyncServer(openId)
    private lateinit var app: ColorHarmonyApplication

    @Before
    fun startServersThenApp() {
        TestBillingStore.reset()
        val issuer = openId.start()
        val apiBaseUrl = sync.start(BillingServer(openId))
        // The device has a browser (AppAuth picks it when the app starts) ...
        ShadowPackageManager().apply {
            val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
            installPackage(PackageInfo().apply {
                packageName = browser.packageName
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature("00"))
                applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
            })
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http"); addDataScheme("https")
            })
        }
        // ... and the app reads its servers from its default preferences while it starts.
        RuntimeEnvironment.getTempDirectory().createIfNotExists("pl.torvitec.colorharmony-dataDir")
            .resolve("shared_prefs").toFile().apply { mkdirs() }
            .resolve("pl.torvitec.colorharmony_preferences.xml").writeText(
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" +
                    "<string name=\"openIdIssuer\">$issuer</string>\n" +
                    "<string name=\"apiBaseUrl\">$apiBaseUrl</string>\n</map>\n")
        org.robolectric.shadows.ShadowLog.stream = System.out
        app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
        wipe()
    }

    private val dataSource get() = app.getInstance<DataSource>("dataSource")
    private val syncService get() = app.getInstance<SyncService>("syncService")

    /** The app's store is in memory for the JVM: what other tests left is removed. */
    private fun wipe() {
        dataSource.removeCollections(dataSource.getCollectionsList()!!.map { it.id })
        dataSource.removePalettes(dataSource.getPaletteList()!!.map { it.id })
    }

    @After
    fun stop() {
        sync.stop()
        openId.stop()
        TestBillingStore.reset()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    private val auth get() = app.getInstance<AuthorizationService>("authorizationService")

    private fun accountScreen(): Pair<MainActivity, AccountFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("main") { true }
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_account
        waitFor("account") { true }
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        return main to host.childFragmentManager.primaryNavigationFragment as AccountFragment
    }

    /** What the browser does with the page the app opened: the server's redirect, back to the app. */
    private fun browse(main: MainActivity, click: View) {
        click.performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult
        val manager = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, forResult.intent).setup()
        val page = shadowOf(manager.get()).nextStartedActivity
        val redirect = openId.redirectFrom(page.data.toString())
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        manager.newIntent(shadowOf(receiver).nextStartedActivity).resume()
        shadowOf(main).receiveResult(forResult.intent, shadowOf(manager.get()).resultCode, shadowOf(manager.get()).resultIntent)
    }

    private fun signIn(main: MainActivity, account: AccountFragment) {
        waitFor("discovery") { app.getInstance<pl.torvitec.auth.internal.managers.AuthStateManager>("authStateManager").current.authorizationServiceConfiguration?.discoveryDoc != null }
        browse(main, account.requireView().findViewById(R.id.button_sign_in))
        waitFor("sign-in") { auth.isAuthorized }
    }

    private fun subscribe() {
        TestBillingStore.addPurchase(SettingsActivity.premiumSku, BillingClient.ProductType.SUBS)
        val billing = app.getInstance<TorvitecBillingService>("torvitecBillingService")
        waitFor("premium") { billing.getSubscriptionCached(SettingsActivity.premiumSku)?.isActive == true }
    }

    private fun syncNow(account: AccountFragment) {
        waitFor("idle sync") { !syncService.isSyncInProgress }
        account.requireView().findViewById<View>(R.id.button_sync_now).performClick()
        waitFor("sync") { !syncService.isSyncInProgress && syncService.syncProgress == 100 }
    }

    @Test
    fun palettesAndACollectionReachTheServerAndComeDownToAFreshInstall() {
        val (main, account) = accountScreen()
        signIn(main, account)
        subscribe()
        val sea = Palette(UUID.randomUUID(), "Sea", listOf(NamedColorDatabaseObj("#0000FF", "blue")), false, Mode.RGB, PaletteType.MANUAL)
        val photoId = UUID.randomUUID()
        val photo = Palette(photoId, "Photo", listOf(NamedColorDatabaseObj("#FF0000", "", photoId, Mode.RGB)), false, Mode.RGB, PaletteType.IMAGE)
        photo.images.add(Image(photoId, 5, Mode.RGB))
        app.getInstance<MediaService>("mediaService").saveMedia(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, "palettePreview_$photoId")
        dataSource.addPalette(sea)
        dataSource.addPalette(photo)
        dataSource.addCollection(Collection(UUID.randomUUID(), listOf(sea, photo), "Both"))
        syncNow(account)
        assertEquals(setOf("Sea", "Photo"), sync.palettesOf("u1").map { it["name"].asText() }.toSet())
        assertEquals(listOf("Both"), sync.collectionsOf("u1").map { it["name"].asText() })
        assertEquals(listOf(photoId.toString()), sync.imagesOf("u1").map { it["id"].asText() })
    }

    @Test
    fun signingInShowsTheAccount() {
        val (main, account) = accountScreen()
        val view = account.requireView()
        assertTrue(view.findViewById<View>(R.id.section_not_logged_in).isShown)
        waitFor("discovery") { app.getInstance<pl.torvitec.auth.internal.managers.AuthStateManager>("authStateManager").current.authorizationServiceConfiguration?.discoveryDoc != null }
        browse(main, view.findViewById(R.id.button_sign_in))
        waitFor("sign-in") { auth.isAuthorized }
        waitFor("user") { view.findViewById<TextView>(R.id.user_name).text == "Jane Doe" }
        assertTrue(view.findViewById<View>(R.id.section_logged_in).isShown)
        assertEquals("jane@example.com", view.findViewById<TextView>(R.id.email).text)
    }
}
