/*
 * Buys premium through the test store, opens a hand-written .aco file in `AcoActivity` from a
 * file: URI, and saves it as an advanced palette. Setup follows the same order as `PremiumTest`:
 * reset the store, start the servers, preset the base URL, then fetch the lazily created
 * application. The purchase becomes active only after server calls on other threads, so the test
 * polls, idling the main looper between short sleeps, until the billing service reports it.
 */
package pl.torvitec.colorharmony.sharing

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.TestBillingStore
import local.server.BillingServer
import local.server.OpenIdServer
import local.server.SyncServer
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
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.billing.services.BillingService
import pl.torvitec.colorharmony.AcoActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.presetPreferences
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity.Companion.premiumSku
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import java.io.DataOutputStream
import java.io.File
import java.util.UUID

/** With premium, an .aco opened from a file manager (a file: URI) is saved as an advanced palette. */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AcoPremiumTest {
    /**
     * The sync server is built on this OpenID server.
     */
    private val openId = OpenIdServer()
    private val sync = SyncServer(openId)
    private lateinit var app: ColorHarmonyApplication

    @Before
    fun startServersThenApp() {
        TestBillingStore.reset()
        val apiBaseUrl = sync.start(BillingServer(openId))
        presetPreferences("apiBaseUrl" to apiBaseUrl)
        app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    }

    @After
    fun stop() {
        sync.stop()
        TestBillingStore.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun withPremiumAnAcoFileCanBeSavedAsAnAdvancedPaletteThatOpensInThePreview() {
        // The main screen is set up before the purchase is added, so the purchase arrives while
        // the app is running.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBillingStore.addPurchase(premiumSku, ProductType.SUBS)
        val billing = app.getInstance<BillingService>("billingService")
        // At most 100 rounds with a 50 ms sleep each, about five seconds, leaving early once the
        // subscription is active.
        for (i in 0 until 100) { idle(); if (billing.isSubscriptionActive(premiumSku)) break; Thread.sleep(50) }
        assertTrue(billing.isSubscriptionActive(premiumSku))

        // version 1 block: an RGB and an HSV colour (space id, four 16-bit channels)
        val file = File(app.cacheDir, "Two tones.aco")
        // `DataOutputStream.writeShort` writes each value's low 16 bits in big-endian order, so
        // the array is written as the file's 16-bit words.
        DataOutputStream(file.outputStream()).use { out ->
            intArrayOf(1, 2, 0, 0xFFFF, 0x8000, 0, 0, 1, 21845, 65535, 65535, 0).forEach { out.writeShort(it) }
        }
        // A view intent with a file: URI, aimed explicitly at `AcoActivity`, as a file manager
        // would send it.
        val aco = Robolectric.buildActivity(AcoActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, AcoActivity::class.java)).setup().get()
        idle()
        aco.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(R.id.action_save, 0)
        idle()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // With premium, saving offers a chooser of two palette kinds; item 0 leads to the advanced
        // palette asserted below.
        assertEquals(2, chooser.listView.adapter.count)
        chooser.listView.performItemClick(null, 0, 0)
        idle()

        val preview = shadowOf(aco).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        // The preview is asked to offer going back to its parent, and the .aco screen finishes
        // itself.
        assertTrue(preview.getBooleanExtra("enable_back_to_parent", false))
        assertTrue(aco.isFinishing)
        // The saved palette is found through the id the preview was started with.
        val palette = app.getInstance<DataSource>("dataSource").getPaletteForId(UUID.fromString(preview.getStringExtra("palette_id")))!!
        // The name is the file name without its ".aco" extension.
        assertEquals("Two tones", palette.name)
        assertEquals(PaletteType.ADVANCED, palette.typeEnum)
        // The colours are compared in file order as the hex strings stored on the palette.
        assertEquals(listOf("#FF8000", "#00FF00"), palette.colors.map { it!!.color })
    }
}
