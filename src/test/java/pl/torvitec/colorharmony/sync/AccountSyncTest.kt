/*
 * Runs the app end to end under Robolectric against local OpenID, sync and billing servers, with a
 * fake browser registered so the sign-in flow can leave the app and come back. Setup order
 * matters: servers and preferences are put in place before the lazily loaded application is first
 * fetched and MainActivity is built, and only then is the account tab selected and its view kept
 * as `screen`. Sign-in and sign-out go through AppAuth's management and redirect activities by
 * hand, and their results are fed back into MainActivity. The helpers fetch the app's singletons
 * by name on each use and poll with waitFor while advancing the main looper. Assertions compare
 * palette and collection names held locally with those the sync server stores for user u1.
 */
package pl.torvitec.colorharmony.sync

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.*
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.TestBillingStore
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.TimeUnit
import local.server.*
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowPackageManager
import pl.torvitec.auth.internal.managers.AuthStateManager
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.presetPreferences
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.*
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.synchronization.service.SyncService.SyncError
import pl.torvitec.media.services.MediaService

/** Sign-in, the account screen and cloud sync, from the app's start, against the stand-in servers. */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountSyncTest {

    private val openId = OpenIdServer()
    /**
     * Built on the OpenID server it is given; both are started in setup and stopped in stop().
     */
    private val sync = SyncServer(openId)
    /**
     * Keys are preference names and values are the base URLs returned by start(); the same keys
     * keep these entries when the other preferences are wiped, and "apiBaseUrl" is the prefix for
     * otherInstall's requests.
     */
    private lateinit var servers: Map<String, String>
    private lateinit var app: ColorHarmonyApplication
    private lateinit var main: MainActivity
    private lateinit var screen: View

    @Before
    fun startServersThenApp() {
        // The billing store is reset here and again in stop(), so a purchase made in one test is
        // never seen by the next.
        TestBillingStore.reset()
        // The sync server is started with a billing server over the same OpenID server; each
        // start() returns the URL stored under its key.
        servers = mapOf("openIdIssuer" to openId.start(), "apiBaseUrl" to sync.start(BillingServer(openId)))
        // The device has a browser, and the app finds its servers in its default preferences as it starts.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // A browser package with a VIEW filter for browsable http and https links lets AppAuth
        // find a browser for the authorization page, and lets the account console intent resolve
        // to it, as the test at 192 checks.
        ShadowPackageManager().apply {
            @Suppress("DEPRECATION")
            installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature("00")) })
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
            })
        }
        presetPreferences(*servers.toList().toTypedArray())
        app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
        // Must follow the application lookup, since clearStore reads the data source from the
        // application.
        clearStore() // the stand-in store is in memory: what other tests left
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The account tab is chosen before `screen` is read, so `screen` is the account fragment's
        // view.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_account
        // Sign-in is only clicked once the discovery document has been fetched, so the app has an
        // authorization configuration to start from.
        waitFor("the OpenID configuration") {
            app.getInstance<AuthStateManager>("authStateManager").current.authorizationServiceConfiguration?.discoveryDoc != null
        }
        // shown, click and text look views up only inside this fragment view, so they see the
        // account screen and nothing else.
        screen = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    @After
    fun stop() = sync.stop().also { openId.stop(); TestBillingStore.reset() }

    /**
     * Getters rather than fields: each use fetches the named singleton from the application as it
     * is at that moment.
     */
    private val dataSource get() = app.getInstance<DataSource>("dataSource")
    private val syncService get() = app.getInstance<SyncService>("syncService")
    private val auth get() = app.getInstance<AuthorizationService>("authorizationService")
    private val media get() = app.getInstance<MediaService>("mediaService")
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Collections are removed before palettes; both lists are expected to be non-null.
     */
    private fun clearStore() {
        dataSource.removeCollections(dataSource.getCollectionsList()!!.map { it.id })
        dataSource.removePalettes(dataSource.getPaletteList()!!.map { it.id })
    }

    /**
     * Polls for up to 30 s of wall time. Each round advances the main looper by 10 ms so posted
     * work runs, checks the condition, and only then checks the deadline, so a condition that
     * becomes true in the last round still passes. The 10 ms sleep leaves real time for the
     * servers and background threads; on timeout check throws IllegalStateException naming `what`.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) // time passes on the main thread too
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /**
     * isShown is false if the view or any ancestor is not visible, so a hidden section counts as
     * not shown.
     */
    private fun shown(id: Int) = screen.findViewById<View>(id).isShown
    private fun click(id: Int) = screen.findViewById<View>(id).performClick()
    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** The browser opens the page the app asks for and follows the server's redirect back to the app. */
    private fun clickThroughBrowser(id: Int) {
        click(id)
        // The click makes MainActivity start AppAuth's management activity for a result; the
        // request is kept so its intent can be matched when the result is delivered.
        val request = shadowOf(main).nextStartedActivityForResult
        // Building the management activity from that intent makes it start the browser with the
        // authorization or sign-out page.
        val manager = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request.intent).setup()
        val page = shadowOf(manager.get()).nextStartedActivity
        // openId.redirectFrom turns the page URL into the redirect URI the server sends back; the
        // receiver activity then forwards it toward the management activity.
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(openId.redirectFrom(page.dataString)))).setup().get()
        // The intent the receiver started is delivered to the management activity as a new intent,
        // which lets it finish and set its result.
        manager.newIntent(shadowOf(receiver).nextStartedActivity).resume()
        // The management activity's result code and intent reach MainActivity as the result of the
        // original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(manager.get()).resultCode, shadowOf(manager.get()).resultIntent)
    }

    private fun signIn() {
        // Sets the user the OpenID server accepts on the next authorization; until this is called
        // the server lets no one in, as the first test shows.
        openId.signInAs("u1", "Jane Doe", "jane@example.com")
        clickThroughBrowser(R.id.button_sign_in)
        waitFor("the account") { text(R.id.user_name) == "Jane Doe" }
    }

    /**
     * Records a premium subscription purchase in the billing store, then waits until a sync has
     * run with it.
     */
    private fun subscribe() = TestBillingStore.addPurchase(SettingsActivity.premiumSku, BillingClient.ProductType.SUBS).also { syncWithPremium() }

    /** Syncs as soon as the app knows of the premium subscription (from the billing server). */
    private fun syncWithPremium() = waitFor("a sync with premium") {
        // Clicks sync only while no sync runs, the "last_sync_collections" preference is absent
        // and the button is shown; once the preference is written and no sync is running, the wait
        // ends. If the app syncs on its own, no click is needed.
        val idle = !syncService.isSyncInProgress
        if (idle && !prefs.contains("last_sync_collections") && shown(R.id.button_sync_now)) click(R.id.button_sync_now)
        idle && prefs.contains("last_sync_collections")
    }

    private fun syncNow() {
        // Waiting for idle first means the wait below sees the run this click starts and not one
        // already finishing.
        waitFor("no sync running") { !syncService.isSyncInProgress }
        click(R.id.button_sync_now)
        // Both conditions are needed: not in progress alone would also hold before the new run
        // begins.
        waitFor("the sync") { !syncService.isSyncInProgress && syncService.syncProgress == 100 }
    }

    private fun palette(name: String, type: PaletteType = PaletteType.MANUAL) =
        Palette(UUID.randomUUID(), name, listOf(NamedColorDatabaseObj("#0000FF", "blue")), false, Mode.RGB, type)

    private fun imagePalette(name: String) = palette(name, PaletteType.IMAGE).apply {
        images.add(Image(id, 5, Mode.RGB)) // as the image screen saves it: the image has the palette's id
    }

    /**
     * A 40×20 bitmap filled red and saved under "palettePreview_<palette id>", the key the
     * round-trip test reads back to check pixel (0, 0).
     */
    private fun savePreview(palette: Palette) =
        media.saveMedia(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, "palettePreview_${palette.id}")

    /**
     * Items with a non-null deletedAt are skipped, so a deletion shows up as the name being absent
     * from the set.
     */
    private fun onServer(kind: String) = sync.itemsOf("u1", kind).filter { !it.hasNonNull("deletedAt") }.map { it["name"].asText() }.toSet()
    private fun local() = dataSource.getPaletteList()!!.map { it.name }.toSet()

    /** Another install of the same user sends the sync server a request. */
    private fun otherInstall(method: String, path: String, body: String) =
        with(URL(servers["apiBaseUrl"] + "colorharmony/v1/synchronization/" + path).openConnection() as HttpURLConnection) {
            requestMethod = method
            doOutput = true
            setRequestProperty("Authorization", "Bearer " + auth.accessToken)
            outputStream.use { it.write(body.toByteArray()) }
            assertEquals(200, responseCode)
        }

    @Test
    fun signingInShowsTheAccountAndItsConsoleAndSigningOutClearsIt() {
        // Sign-in is clicked before signInAs, so the server refuses it, and after the looper is
        // idle the app is still signed out.
        clickThroughBrowser(R.id.button_sign_in) // the server lets no one in
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(auth.isAuthorized)
        assertTrue(shown(R.id.section_not_logged_in))

        signIn()
        assertFalse(shown(R.id.section_not_logged_in))
        assertEquals("jane@example.com", text(R.id.email))
        click(R.id.button_manage_account)
        val console = shadowOf(main).nextStartedActivity
        // Managing the account opens the issuer URL cut at "/realms" in the registered browser
        // package.
        assertEquals(servers["openIdIssuer"]!!.substringBefore("/realms"), console.dataString)
        assertEquals("org.example.browser", console.`package`)

        // The token is kept so that after sign-out the server can be asked whether it still maps
        // to a user.
        val token = auth.accessToken
        clickThroughBrowser(R.id.button_sign_out)
        waitFor("signed out") { shown(R.id.section_not_logged_in) }
        assertFalse(auth.isAuthorized)
        assertNull(openId.userIdFor(token))
        assertNull(app.getSharedPreferences("openIdCache", 0).getString("userData", null))
    }

    @Test
    fun palettesAndACollectionReachTheServerAndComeDownToAFreshInstallWithTheImage() {
        signIn()
        subscribe()
        val sea = palette("Sea")
        val photo = imagePalette("Photo")
        savePreview(photo)
        dataSource.addPalette(sea)
        dataSource.addPalette(photo)
        // The collection refers to both palettes, so the fresh install must rebuild it with both.
        dataSource.addCollection(Collection(UUID.randomUUID(), listOf(sea, photo), "Both"))
        syncNow()
        assertEquals(setOf("Sea", "Photo"), onServer("palettes"))
        assertEquals(setOf("Both"), onServer("collections"))

        // A fresh install: signed out, none of the app's data, then signed in as the same user.
        clickThroughBrowser(R.id.button_sign_out)
        waitFor("signed out") { shown(R.id.section_not_logged_in) }
        // A fresh install is modelled by deleting the local palettes and collections, the saved
        // preview, and every preference except the server addresses.
        clearStore()
        media.removeMedia("palettePreview_${photo.id}")
        // Key set minus servers.keys works because the servers map is keyed by preference names;
        // commit writes synchronously before the next sign-in.
        prefs.edit().apply { (prefs.all.keys - servers.keys).forEach(::remove) }.commit()
        signIn()
        // With "last_sync_collections" now gone, syncWithPremium clicks sync again and waits for
        // the download to finish.
        syncWithPremium()
        assertEquals(setOf("Photo", "Sea"), local())
        assertEquals(setOf("Photo", "Sea"), dataSource.getCollectionsList()!!.single().palettes.map { it.name }.toSet())
        // The red pixel shows the preview image itself came back from the server, not just the
        // palette record.
        assertEquals(Color.RED, media.getMedia<Bitmap>("palettePreview_${photo.id}").getPixel(0, 0))
    }

    @Test
    fun aChangeAndADeletionSyncBothWays() {
        signIn()
        subscribe()
        val sea = palette("Sea")
        val sand = palette("Sand")
        val beach = Collection(UUID.randomUUID(), listOf(sea, sand), "Beach")
        listOf(sea, sand).forEach(dataSource::addPalette)
        dataSource.addCollection(beach)
        syncNow()

        // Here: the collection renamed, a palette deleted.
        dataSource.renameCollection(beach.id, "Coast")
        dataSource.removePalette(sand.id)
        syncNow()
        assertEquals(setOf("Sea"), onServer("palettes"))
        assertEquals(setOf("Coast"), onServer("collections"))

        // On another install: the palette renamed, the collection deleted; the hourly sync brings them.
        val renamed = (sync.palettesOf("u1").single() as ObjectNode).put("name", "Ocean").put("updatedAt", System.currentTimeMillis() + 1000)
        renamed.remove("stateTimestamp")
        otherInstall("PUT", "palettes/${sea.id}", renamed.toString())
        // An empty localState sent as this user's collection state is how the other install
        // removes the collection.
        otherInstall("POST", "collections/state", """{"lastSynchronizationAt": ${System.currentTimeMillis()}, "localState": []}""")
        // REPLACE cancels any existing work named "syncData" and queues this hourly worker in its
        // place; the wait below ends once local data shows both remote changes.
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("syncData", ExistingPeriodicWorkPolicy.REPLACE,
            PeriodicWorkRequest.Builder(SyncService.SyncWorker::class.java, 1, TimeUnit.HOURS).build())
        waitFor("the hourly sync") { local() == setOf("Ocean") && dataSource.getCollectionsList()!!.isEmpty() }
    }

    @Test
    fun withoutSignInOrSubscriptionOrWhenTurnedOffSyncDoesNotRunAndTheScreenSaysWhy() {
        // Added while signed out, so the first sync after subscribing is what uploads it (checked
        // at 281).
        dataSource.addPalette(palette("Sea"))
        // The listener keeps only the most recent error it was given.
        var answer: SyncError? = null
        val listener = object : SyncService.OnSyncProgressListener {
            override fun onProgress(progress: Int) {}
            override fun onError(error: SyncError) { answer = error }
        }
        // Calls syncData again on every poll until the listener reports the expected error, so an
        // earlier error from another cause does not end the wait.
        fun refused(error: SyncError) = waitFor("$error") { syncService.syncData(main, listener); answer == error }
        refused(SyncError.UNAUTHENTICATED)
        assertTrue(shown(R.id.section_not_logged_in)) // "Sign in to synchronize your palettes ..."

        signIn()
        // The subheader reading the "disabled" string is how the screen shows that premium is
        // missing.
        waitFor("no premium") { !syncService.isSyncInProgress && text(R.id.subheader_synchronization) == app.getString(R.string.disabled) }
        refused(SyncError.PREMIUM_MISSING)
        assertTrue(shown(R.id.banner_synchronize_premium))
        assertFalse(shown(R.id.button_sync_now))
        // Both buttons start SubscribePremiumActivity; each click is checked against the next
        // started activity.
        for (id in listOf(R.id.button_enable_sync, R.id.button_subscribe_now)) {
            click(id)
            assertEquals(SubscribePremiumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        assertTrue(onServer("palettes").isEmpty())

        subscribe()
        assertEquals(setOf("Sea"), onServer("palettes"))
        // Turning sync off is stored as "sync_disabled_manually"; Sand, added after that, must
        // stay off the server until sync is turned on again.
        click(R.id.button_disable_sync)
        waitFor("sync turned off") { shown(R.id.button_enable_sync) }
        assertTrue(prefs.getBoolean("sync_disabled_manually", false))
        dataSource.addPalette(palette("Sand"))
        refused(SyncError.DISABLED_MANUALLY)
        assertEquals(setOf("Sea"), onServer("palettes"))
        // Unregistered so this listener gets no callbacks from the syncs that follow.
        syncService.unregisterListener(listener)

        click(R.id.button_enable_sync)
        waitFor("sync turned on") { shown(R.id.button_disable_sync) }
        syncNow()
        assertEquals(setOf("Sea", "Sand"), onServer("palettes"))
        click(R.id.button_manage_subscriptions)
        // Managing subscriptions opens the store's subscriptions page by URL.
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/account/subscriptions"))
    }

    @Test
    fun aFailedSyncSaysSoAndTheNextOneCompletesIt() {
        signIn()
        subscribe()
        val photo = imagePalette("Photo") // its preview is not saved yet: the image can't be sent
        dataSource.addPalette(photo)
        syncNow()
        // The image cannot be sent without its preview, so the sync ends as partial and the
        // palette is not uploaded.
        assertEquals(app.getString(R.string.partially_synced), text(R.id.subheader_synchronization))
        assertTrue(onServer("palettes").isEmpty()) // palettes wait for their images

        savePreview(photo)
        syncNow()
        assertEquals(setOf("Photo"), onServer("palettes"))
        // Default true, so this fails if the flag is missing instead of cleared.
        assertFalse(prefs.getBoolean("synced_partially", true))

        // With the sync server down, a click must end in the "disconnected" state with no sync
        // left running.
        sync.stop()
        click(R.id.button_sync_now)
        waitFor("the state") { text(R.id.subheader_synchronization) == app.getString(R.string.disconnected) }
        assertFalse(syncService.isSyncInProgress)
    }
}
