/*
 * Runs the image and advanced palette screens under Robolectric with native graphics, from the
 * main screen's floating menu through gallery picks, camera captures, a premium purchase and
 * saving. It checks the palettes and preview images that end up in the DataSource and
 * MediaService. Before each test the billing store is reset, a local sync server backed by billing
 * and OpenID servers is started and its URL preset in preferences, and only then is the
 * application fetched. The ids already stored are recorded so savedPalette can find the single new
 * palette. Gallery and camera replies are faked by answering the screen's for-result start with a
 * FileProvider URI to a generated PNG of colour stripes.
 */
package pl.torvitec.colorharmony.images

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.TestBillingStore
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import local.server.BillingServer
import local.server.OpenIdServer
import local.server.SyncServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.presetPreferences
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.advanced.AdvancedColorSamplesAdapter
import pl.torvitec.colorharmony.ui.advanced.AdvancedViewModel
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView
import pl.torvitec.media.services.MediaService

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePaletteTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own servers, started in the
     * Before method and stopped in the After one.
     */
    private val openId = OpenIdServer()
    private val sync = SyncServer(openId)
    private lateinit var app: ColorHarmonyApplication
    /**
     * Both are looked up from the current application on each access.
     */
    private val media get() = app.getInstance<MediaService>("mediaService")
    private val dataSource get() = app.getInstance<DataSource>("dataSource")
    /**
     * Ids stored before the test started; savedPalette expects exactly one palette outside them
     * and throws otherwise.
     */
    private lateinit var stored: List<java.util.UUID>

    /** The palette saved in this test (the store outlives each test's app). */
    private fun savedPalette() = dataSource.getPaletteList()!!.single { it.id !in stored }

    /**
     * Stripe colours as RGB without alpha, and below them the same three as the upper-case hex
     * strings the screens are expected to show.
     */
    private val COLOURS = intArrayOf(0xC83C28, 0x2864C8, 0xF0DC50)
    private val HEXES = setOf("#C83C28", "#2864C8", "#F0DC50")
    /**
     * Used to build the picked image's URI and checked against the output URI the camera intent
     * carries.
     */
    private val AUTHORITY = "pl.torvitec.colorharmony.fileprovider"

    @Before
    fun startServersThenApp() {
        TestBillingStore.reset()
        // The billing server shares the OpenID server with the sync server; start returns the base
        // URL the app is pointed at.
        val apiBaseUrl = sync.start(BillingServer(openId))
        // The app reads apiBaseUrl from its default preferences as it starts: they are written first.
        presetPreferences("apiBaseUrl" to apiBaseUrl)
        // With lazy application loading the application is built on first access, which comes
        // here, after the preferences it reads are written.
        app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
        stored = dataSource.getPaletteList()!!.map { it.id }
        // Granted up front so neither the gallery nor the camera flow stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
    }

    @After
    fun stop() = sync.stop()

    @Test
    fun imageFromGalleryGivesItsColoursInTheQuantityChosenAndSavingStoresPaletteAndPreview() {
        // Reached as a user would, through the main screen's floating menu entry with that title.
        val screen = fromFab(R.string.action_new_image, ImageActivity::class.java)
        val image = screen.get()
        image.click(R.id.gallery_button)
        // The pick is answered with a content URI to an image of three stripes, one per colour.
        answer(image, Intent.ACTION_PICK) { Intent().setData(imageUri(COLOURS)) }
        // Extraction is done once the progress bar is gone and the samples show the three stripe
        // colours.
        waitFor { image.findViewById<View>(R.id.progress_bar).visibility == View.GONE && shownColors(image).toSet() == HEXES }

        // The quantity is set to 3 explicitly, since the saved image record is expected to carry
        // it.
        quantity(image, 3)
        waitFor { shownColors(image).size == 3 }
        assertEquals(HEXES, shownColors(image).toSet())

        save(screen)
        val saved = savedPalette()
        assertEquals(PaletteType.IMAGE, saved.typeEnum)
        assertEquals(HEXES, saved.colors.map { it.color }.toSet())
        assertEquals(3, saved.images.single().quantity)
        // For an image palette the preview is stored under the palette's own id; in the advanced
        // tests it is keyed by the image id.
        assertNotNull(media.getMedia("palettePreview_${saved.id}"))

        // edited from its preview: the stored preview gives the colours again, under the same id
        val preview = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("palette_id", saved.id.toString())).setup().get()
        // Edit from the preview starts ImageActivity, which is then built from that very intent.
        preview.onOptionsItemSelected(menuItem(preview, R.id.action_edit))
        val editor = Robolectric.buildActivity(ImageActivity::class.java, shadowOf(preview).nextStartedActivity).setup()
        val edit = editor.get()
        // The editor is ready once the stored preview bitmap is in its image view.
        waitFor { (edit.findViewById<ImageView>(R.id.image).drawable as? BitmapDrawable)?.bitmap != null }
        quantity(edit, 2)
        waitFor { shownColors(edit).size == 2 }
        save(editor)
        // Saving the edit must update the same palette: still one new palette, now with two
        // colours and one image record of quantity 2.
        assertEquals(saved.id, savedPalette().id)
        assertEquals(2, savedPalette().colors.size)
        assertEquals(listOf(2), savedPalette().images.map { it.quantity })
    }

    @Test
    fun photoFromTheCameraAppConvertedToAdvancedWithPremiumIsSavedWithItsImage() {
        // The device reports a camera and an app that handles image capture, so the capture intent
        // resolves.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        val image = fromFab(R.string.action_new_image, ImageActivity::class.java).get()
        image.click(R.id.camera_button)
        // Plays the camera app: writes the PNG to the output URI the screen passed and returns no
        // data intent, so the screen has to read the photo from that URI.
        answer(image, MediaStore.ACTION_IMAGE_CAPTURE) { capture ->
            val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output URI must come from the app's FileProvider authority.
            assertEquals(AUTHORITY, output.authority)
            app.contentResolver.openOutputStream(output)!!.use { it.write(png(COLOURS)) }
            null
        }
        waitFor { shownColors(image).toSet() == HEXES }

        val convert = menuItem(image, R.id.action_convert_to_advanced)
        // Hidden until a premium subscription is bought; visibility follows the purchase
        // asynchronously, hence the wait.
        assertEquals(false, convert.isVisible)
        TestBillingStore.addPurchase(SettingsActivity.premiumSku, BillingClient.ProductType.SUBS)
        waitFor { convert.isVisible }
        image.onOptionsItemSelected(convert)
        var started: Intent? = null
        // The advanced screen is started asynchronously; its intent is kept once it appears.
        waitFor { shadowOf(image).nextStartedActivity?.also { started = it } != null }
        // The advanced screen is built from that intent and saved, which stores the image palette
        // as an advanced one.
        save(Robolectric.buildActivity(AdvancedActivity::class.java, started).setup())
        val saved = savedPalette()
        val imageId = saved.images.single().id
        assertEquals(HEXES, saved.colors.map { it.color }.toSet())
        // Every colour must point at the one image record, whose id also keys the stored preview.
        assertEquals(setOf(imageId), saved.colors.map { it.imageId }.toSet())
        assertNotNull(media.getMedia("palettePreview_$imageId"))
    }

    @Test
    fun advancedEditorOpensThePaywallUntilPremiumIsBoughtThenSavesAColourAndAnImageAfterUndoAndRedo() {
        val screen = fromFab(R.string.action_new_advanced, AdvancedActivity::class.java)
        val advanced = screen.get()
        // Without premium the empty list shows the premium prompt.
        assertEquals(View.VISIBLE, advanced.findViewById<View>(R.id.empty_list_premium_engage).visibility)
        addColour(advanced, "C83C28")
        advanced.onOptionsItemSelected(menuItem(advanced, R.id.action_save))
        advanced.click(R.id.share_button)
        // Both the save and the share press must open the subscription screen, one start each.
        repeat(2) { assertEquals(SubscribePremiumActivity::class.java.name, shadowOf(advanced).nextStartedActivity.component!!.className) }

        TestBillingStore.addPurchase(SettingsActivity.premiumSku, BillingClient.ProductType.SUBS)
        // The prompt disappears once the purchase has been taken into account.
        waitFor { advanced.findViewById<View>(R.id.empty_list_premium_engage).visibility == View.GONE }
        advanced.click(R.id.gallery_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1) // the gallery
        // Five stripes this time: the three base colours and two more.
        answer(advanced, Intent.ACTION_PICK) { Intent().setData(imageUri(COLOURS + intArrayOf(0x3CA03C, 0x8C3CA0))) }
        val sheet = advanced.sheet("ModalBottomSheetNewImageAdvanced")
        waitFor { sheet.requireView().findViewById<View>(R.id.add_all_button).isEnabled }
        sheet.click(R.id.add_all_button)
        // Cancel only closes the sheet; the colours added by add all stay.
        sheet.click(R.id.cancel_button)
        waitFor { shownColors(advanced).size == 5 }
        assertEquals(HEXES + setOf("#3CA03C", "#8C3CA0"), shownColors(advanced).toSet())
        // One undo removes everything add all added, leaving the typed colour; one redo brings it
        // all back.
        advanced.click(R.id.undo_button)
        waitFor { shownColors(advanced) == listOf("#C83C28") }
        advanced.click(R.id.redo_button)
        waitFor { shownColors(advanced).size == 5 }
        save(screen)
        val saved = savedPalette()
        assertEquals(PaletteType.ADVANCED, saved.typeEnum)
        val imageId = saved.images.single().id
        // The typed colour is saved with no image and every colour after it is tied to the one
        // saved image, in the order shown.
        assertEquals(listOf("#C83C28" to null) + shownColors(advanced).drop(1).map { it to imageId }, saved.colors.map { it.color to it.imageId })
        assertNotNull(media.getMedia("palettePreview_$imageId"))
    }

    @Test
    fun advancedPaletteSavedTwiceBeforeTheFirstSaveIsDoneIsStoredOnce() {
        val screen = fromFab(R.string.action_new_advanced, AdvancedActivity::class.java)
        val advanced = screen.get()
        TestBillingStore.addPurchase(SettingsActivity.premiumSku, BillingClient.ProductType.SUBS)
        waitFor { advanced.findViewById<View>(R.id.empty_list_premium_engage).visibility == View.GONE }
        addColour(advanced, "C83C28")
        // Two saves in a row, before the first can finish.
        repeat(2) { advanced.onOptionsItemSelected(menuItem(advanced, R.id.action_save)) }
        waitFor { advanced.isFinishing }
        repeat(25) { Thread.sleep(20); idle() } // the screen stays open a moment, as it would on a device
        screen.pause().stop().destroy()
        // Only one new palette may exist, holding just the typed colour.
        assertEquals(listOf("#C83C28"), dataSource.getPaletteList()!!.filter { it.id !in stored }.map { it.colors.single().color })
    }

    @Test
    fun removingAnImageWithItsColoursKeepsTheSelectedColourAndReorderingSelectsNone() {
        val colours = app.getInstance<ColorFactory>("colorFactory")
        // The view model is driven directly, with no screen.
        val advanced = AdvancedViewModel(dataSource, 0)
        val imageId = java.util.UUID.randomUUID()
        // Colours 0 and 2 come from the image; 1 and 3 were added on their own.
        advanced.addAdvancedColors(listOf("#C83C28" to imageId, "#2864C8" to null, "#F0DC50" to imageId, "#3CA03C" to null)
            .map { (hex, image) -> AdvancedColor("", colours.buildFromHex(hex), image) })
        // Index 3 selects #3CA03C.
        advanced.selectColor(3)
        // Removing the image's colours leaves #2864C8 and #3CA03C, so the selection must follow
        // #3CA03C from index 3 to 1.
        advanced.removeColorsConnectedToImage(imageId)
        assertEquals("#3CA03C", advanced.currentlySelectedColor!!.hex)
        // Turning reorder on clears the selection.
        advanced.setReorderActive(true)
        assertNull(advanced.currentlySelectedColor)
    }

    /**
     * Clicks without idling; callers idle or wait themselves.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun DialogFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    /**
     * A missing tag fails here, as null cannot be cast to DialogFragment.
     */
    private fun AppCompatActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    /** Chooses how many colours the image gives, in the quantity sheet. */
    private fun quantity(image: ImageActivity, value: Int) {
        image.click(R.id.preferences_button)
        // The slider's value is set directly, not through touch, before apply is pressed.
        image.sheet("ModalBottomSheetImage").requireView().findViewById<SliderView>(R.id.quantity_slider).value = value
        image.sheet("ModalBottomSheetImage").click(R.id.apply_button)
    }

    /** Adds a colour in the new colour sheet, typing its hex, and closes the sheet. */
    private fun addColour(advanced: AdvancedActivity, hex: String) {
        advanced.click(R.id.add_new_color_buttton)
        idle()
        val sheet = advanced.sheet("ModalBottomSheetNewColorAdvanced")
        val edit = sheet.requireView().findViewById<TextInputLayout>(R.id.hex_value).editText!!
        // The field is cleared, then filled one character at a time as typing would, so its
        // listeners see each step.
        edit.setText("")
        hex.forEach { edit.append(it.toString()) }
        // Cancel closes the sheet; the typed colour is expected to be added anyway, as the later
        // saves show.
        sheet.click(R.id.cancel_button)
        idle()
    }

    /** Answers the intent the screen started for a result, as the gallery or camera app would. */
    private fun answer(activity: Activity, action: String, result: (Intent) -> Intent?) {
        // The started intent must carry the expected action.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(action, started.action)
        // Reading it also takes it off that list, so later checks of started activities are not
        // given this start again.
        assertEquals(started, shadowOf(activity).nextStartedActivity) // the same start, in the list of all starts
        // RESULT_OK with whatever the answer builds; a null answer stands for a reply with no data
        // intent.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result(started))
    }

    /** Saves through the menu; once the screen finishes it is destroyed, as Android would. */
    private fun save(screen: ActivityController<out Activity>) {
        screen.get().onOptionsItemSelected(menuItem(screen.get(), R.id.action_save))
        // The save may finish the screen asynchronously, hence the wait.
        waitFor { screen.get().isFinishing }
        screen.pause().stop().destroy()
    }

    private fun <A : Activity> fromFab(title: Int, type: Class<A>): ActivityController<A> {
        // Built with no intent, as when the app is launched.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Each call takes one started intent off the list until none is left.
        while (shadowOf(main).nextStartedActivity != null) Unit // the first run's tutorial, opened over it
        main.click(R.id.fab_menu_main_button)
        // Collects the views inside the floating menu that show the entry's title text.
        val labels = ArrayList<View>().apply { main.findViewById<View>(R.id.fab_menu).findViewsWithText(this, app.getString(title), View.FIND_VIEWS_WITH_TEXT) }
        (labels.single { it.id == R.id.fab_menu_item_label }.parent.parent as View).performClick()
        val started = shadowOf(main).nextStartedActivity
        // The entry must start the expected screen, which is then built from the very intent the
        // main screen started.
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().also { idle() }
    }

    /** An item of the activity's real options menu, from its action bar. */
    private fun menuItem(activity: Activity, id: Int): MenuItem = activity.findViewById<Toolbar>(R.id.action_bar).menu.findItem(id)

    /** A PNG of vertical stripes, one per colour. */
    private fun png(colors: IntArray): ByteArray {
        // Each colour gets a 100 px wide stripe of the full 300 px height, so three colours make a
        // 300 × 300 image.
        val bitmap = Bitmap.createBitmap(colors.size * 100, 300, Bitmap.Config.ARGB_8888)
        // The colour ints carry no alpha, so 0xFF000000 is OR-ed in to make each stripe opaque.
        colors.forEachIndexed { i, c -> Canvas(bitmap).drawRect(i * 100f, 0f, i * 100f + 100, 300f, Paint().apply { color = c or 0xFF000000.toInt() }) }
        // PNG is lossless, so the stripe colours come back exactly when the image is decoded.
        return java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The image written in the app's files and shared as a content URI, as a gallery app gives it. */
    private fun imageUri(colors: IntArray): Uri {
        // Each call overwrites picked.png in the app's files directory, so only the latest image
        // is there.
        return FileProvider.getUriForFile(app, AUTHORITY, File(app.filesDir, "picked.png").apply { writeBytes(png(colors)) })
    }

    /**
     * The advanced screen's list is a ConcatAdapter with exactly one AdvancedColorSamplesAdapter,
     * read as hex; other screens' adapters are read directly and upper-cased to match HEXES.
     */
    private fun shownColors(activity: Activity): List<String> = activity.findViewById<RecyclerView>(R.id.color_samples).adapter.let { adapter ->
        if (adapter is ConcatAdapter) adapter.adapters.filterIsInstance<AdvancedColorSamplesAdapter>().single().currentList.map { it.advancedColor.color.hex }
        else (adapter as ColorSamplePaletteEditAdapter).currentList.map { it.color.uppercase() }
    }

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // A 20 second deadline for the whole wait.
        val end = System.currentTimeMillis() + 20000
        // The deadline is checked before each 20 ms sleep and idle, and check throws
        // IllegalStateException with "timed out" once it has passed; the condition is read again
        // after every idle.
        while (!condition()) check(System.currentTimeMillis() < end) { "timed out" }.also { Thread.sleep(20); idle() }
    }
}
