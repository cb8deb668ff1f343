/*
 * Drives the harmony editor, the manual editor and the camera screens under Robolectric through
 * their views, option menus and synthetic touch events, then checks what reaches the application's
 * DataSource. Helpers start an activity and run the main looper after each action. shown and
 * settled poll the sample list because its adapter publishes new lists asynchronously, and
 * savedAfter finds the one palette an action added. Every test ends with removeSaved deleting all
 * palettes and collections; the premium test also starts local sync, OpenID and billing servers
 * and stops them in finally.
 */
package pl.torvitec.colorharmony.editors

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.os.Looper
import android.view.*
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ImageProxy
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.TestBillingStore
import com.google.android.material.textfield.TextInputEditText
import io.realm.RealmList
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import local.server.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.*
import pl.torvitec.colorharmony.SettingsActivity.Companion.premiumSku
import pl.torvitec.colorharmony.colors.enumerations.*
import pl.torvitec.colorharmony.data.*
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter

/** The harmony and manual editors and the camera colour, from the screens the app starts. */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EditorsTest {

    /**
     * Read on each access, so every use sees the application Robolectric holds for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    /**
     * The DataSource is taken from the application by its registered name, so the test and the
     * screens share one store.
     */
    private val dataSource get() = app.getInstance<DataSource>("dataSource")

    /** The store outlives the test's app here; what a test saved is removed. */
    @After
    fun removeSaved() = dataSource.run { removePalettes(getPaletteList()!!.map { it.id }); removeCollections(getCollectionsList()!!.map { it.id }) }

    /** The palette an action saved (the store keeps those of earlier tests). */
    private fun savedAfter(action: () -> Unit) = dataSource.getPaletteList()!!.map { it.id }.let { old -> action(); dataSource.getPaletteList()!!.single { it.id !in old } }
    /**
     * Runs every task queued on the main looper, including posted ones, so UI updates land before
     * the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * setup takes the activity through create, start, resume and becoming visible; the extra idle
     * runs whatever its start posted.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    /**
     * A fresh MenuBuilder filled by the activity's own onCreateOptionsMenu, not the menu in its
     * action bar; a test that checks item state after several selections passes one such bar to
     * each.
     */
    private fun menu(a: Activity) = MenuBuilder(a).also { a.onCreateOptionsMenu(it) }
    /**
     * Selects the item with that id from the given bar, a newly built one by default, and then
     * idles.
     */
    private fun choose(a: Activity, id: Int, bar: Menu = menu(a)) = a.onOptionsItemSelected(bar.findItem(id)).also { idle() }
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    /**
     * Depth-first: the view itself if it is of the type, then each child's matches in child order,
     * so the root comes first.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = listOfNotNull(if (type.isInstance(this)) type.cast(this) else null) +
        (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else listOf())
    /**
     * The editors and the colour camera screen are all read through this one view id.
     */
    private fun samples(a: Activity) = a.findViewById<RecyclerView>(R.id.color_samples)
    /** The samples on screen, once [done]: the adapter diffs each new list off the main thread. */
    private fun shown(a: Activity, done: (List<String>) -> Boolean = { true }): List<String> {
        // When the list holds a ConcatAdapter the samples are its first child adapter; otherwise
        // the list's adapter is used directly, and either way it must be a
        // ColorSamplePaletteEditAdapter.
        val adapter = samples(a).adapter.let { (it as? ConcatAdapter)?.adapters?.first() ?: it } as ColorSamplePaletteEditAdapter
        // At most 100 rounds of idling plus a 20 ms sleep, about two seconds; if done never holds,
        // the last list is still returned, so the caller's assertion shows what was on screen
        // instead of a timeout.
        for (i in 1..100) if (!done(adapter.currentList.map { it.color })) { idle(); Thread.sleep(20) }
        return adapter.currentList.map { it.color }
    }
    /**
     * Waits until the samples equal the hex values of the view model's current colours, i.e. until
     * the adapter has caught up with the model; it throws if that LiveData has no value.
     */
    private fun settled(m: ManualActivity) = shown(m) { it == m.manualViewModel.getCurrentColors().value!!.map { c -> c.hex } }

    /** Types six digits into the colour chooser's hex field and presses Done. */
    private fun typeHex(a: Activity, hex: String) = a.findViewById<View>(R.id.color_chooser).all(TextInputEditText::class.java).single().run {
        // The Done action is sent to the field as the keyboard's Done key would send it, so the
        // chooser takes the typed value.
        setText(hex); onEditorAction(EditorInfo.IME_ACTION_DONE); idle()
    }

    /** Long-presses a sample, drags it by (dx, dy) in ten drawn steps and lets go. */
    private fun drag(list: RecyclerView, position: Int, dx: Float, dy: Float) {
        // The item at that position must be laid out; findViewHolderForAdapterPosition gives null
        // for one that is not.
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The touch starts at the item's centre, in the list's own coordinates.
        val (x, y) = item.left + item.width / 2f to item.top + item.height / 2f
        // An off-screen canvas the list is drawn on after each event, so work done while drawing,
        // such as moving the dragged item, runs as on a device.
        val canvas = Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888))
        // Each event sits at the start point plus the fraction f of (dx, dy), e.g. f 0.3 with dx
        // 100 puts x 30 px right of the centre; down and event times are both 0.
        fun touch(action: Int, f: Float) = list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + dx * f, y + dy * f, 0)).also { list.draw(canvas) }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // A second of looper time lets the long-press timeout pass, so the press turns into a
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Ten moves at fractions 0.1 to 1.0, each followed by 50 ms of looper time.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step / 10f).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        touch(MotionEvent.ACTION_UP, 1f)
        // Time for the drop to finish and the resulting list update to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** A camera frame (YUV_420_888) of one colour. */
    class Frame(rgb: Int) : ImageProxy {
        /**
         * Red, green and blue in 0..255 from the top, middle and low bytes; 0x227788 gives 34,
         * 119, 136.
         */
        private val c = listOf(16, 8, 0).map { rgb shr it and 255 }
        /**
         * Luma as a weighted sum of the three channels, rounded; for 34, 119, 136 it is 95.52, so
         * 96.
         */
        private val y = Math.round(0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2]).toInt()
        /**
         * Y, then U from blue minus Y and V from red minus Y, each scaled and offset by 128; for
         * 0x227788 that is 96, (136 − 96) / 1.772 + 128 → 151 and (34 − 96) / 1.402 + 128 → 84.
         */
        private val yuv = listOf(y, Math.round((c[2] - y) / 1.772 + 128).toInt(), Math.round((c[0] - y) / 1.402 + 128).toInt())
        /**
         * Set by close, so a test can check that the analyzer released the frame.
         */
        var closed = false
        /**
         * Plane 0 is the 16 × 16 luma plane with row stride 16; the other two are 8 × 8 chroma
         * planes with row stride 8, half the size each way as 4:2:0 sampling has it. Each call
         * fills a new array with the plane's single value; toByte keeps the low eight bits, so 151
         * is stored as −105 and reads back unsigned as 151.
         */
        override fun getPlanes() = yuv.mapIndexed { i, v -> (if (i == 0) 16 else 8).let { n -> object : ImageProxy.PlaneProxy {
            override fun getRowStride() = n
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(ByteArray(n * n) { v.toByte() })
        } } }.toTypedArray<ImageProxy.PlaneProxy>()
        override fun close() { closed = true }
        /**
         * The crop always covers the whole 16 × 16 frame; setCropRect ignores changes.
         */
        override fun getCropRect() = Rect(0, 0, 16, 16)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = 16
        override fun getWidth() = 16
        /**
         * Frame metadata is not supplied; an analyzer asking for it gets an exception.
         */
        override fun getImageInfo() = throw UnsupportedOperationException()
        override fun getImage() = null
    }

    @Test
    fun harmonyOfOneColourIsSavedIntoTheCollectionAndListed() {
        // The collection exists before the editor starts and holds no palettes, so the later check
        // shows the save put exactly the new palette into it.
        val collection = Collection(UUID.randomUUID(), listOf(), "Reds").also { dataSource.addCollection(it) }
        // As the collection screen's "new harmony" button starts it.
        val editor = start(ColorActivity::class.java, Intent(app, ColorActivity::class.java).putExtra("collection_id", collection.id.toString()))
        click(editor, R.id.preferences_button)
        val sheet = editor.supportFragmentManager.findFragmentByTag("ModalBottomSheetColor")!!.requireView()
        // Scrolling lays out the triad row; its adapter position is taken to equal
        // Algorithm.TRIAD's ordinal, which the assertion on its label then checks.
        val algorithms = sheet.findViewById<RecyclerView>(R.id.algorithms).also { it.scrollToPosition(Algorithm.TRIAD.ordinal); idle() }
        val triad = algorithms.findViewHolderForAdapterPosition(Algorithm.TRIAD.ordinal)!!.itemView
        assertEquals(editor.getString(R.string.triad), triad.findViewById<TextView>(R.id.algorithm_name).text)
        triad.performClick()
        sheet.findViewById<View>(R.id.close_button).performClick()
        typeHex(editor, "FF0000")
        // The five colours expected from a triad on pure red, with red in the middle slot.
        val triadOfRed = listOf("#0000FF", "#B33636", "#FF0000", "#00FF00", "#36B336")
        assertEquals(triadOfRed, shown(editor) { it == triadOfRed })

        editor.findViewById<EditText>(R.id.palette_name).setText("Red triad")
        // Saving is expected to add exactly one palette and finish the editor.
        val saved = savedAfter { choose(editor, R.id.action_save) }
        assertTrue(editor.isFinishing)
        assertEquals("Red triad", saved.name)
        // With the default condition shown returns at once, since the editor already settled
        // above.
        assertEquals(shown(editor), saved.colors.map { it!!.color })
        assertEquals(Algorithm.TRIAD to PaletteType.HARMONIC, saved.algorithmEnum to saved.typeEnum)
        // The collection given by collection_id must hold the saved palette and nothing else.
        assertEquals(listOf(saved.id), dataSource.getCollectionForId(collection.id)!!.palettes.map { it.id })
        val main = start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        // The main screen must show the new name in a visible TextView, found by walking its whole
        // view tree.
        assertTrue(main.window.decorView.all(TextView::class.java).any { it.text == "Red triad" && it.isShown })
    }

    @Test
    fun theHarmonyShareSheetStillWorksAfterTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(ColorActivity::class.java, Intent(app, ColorActivity::class.java)).setup()
        click(screen.get(), R.id.share_button)
        screen.recreate() // as when the device is turned with the sheet open
        idle()
        // The sheet is looked up by tag in the recreated activity's fragment manager, so the
        // restored sheet is the one pressed.
        screen.get().supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!.requireView().findViewById<View>(R.id.share_aco_file).performClick()
        // Choosing the .aco export must still start a create-document request from the new
        // activity.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(screen.get()).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun manualColoursAddedTrashedAndReorderedAreSavedInThatOrder() {
        // The favourites extra is expected to make the saved palette a favourite, checked at the
        // end; the editor opens with four samples.
        val editor = start(ManualActivity::class.java, Intent(app, ManualActivity::class.java).putExtra("favourites", true))
        val list = samples(editor)
        val bar = menu(editor)
        assertEquals(4, shown(editor).size)
        // Reorder mode is what lets a long-pressed sample be dragged, here onto the trash.
        click(editor, R.id.reorder_button)
        // Both origins are in screen coordinates, so their difference moves the trash position
        // into the list's coordinates.
        val trash = IntArray(2).also { editor.findViewById<View>(R.id.trash_container).getLocationOnScreen(it) }
        val origin = IntArray(2).also { list.getLocationOnScreen(it) }
        repeat(2) {
            val item = list.findViewHolderForAdapterPosition(0)!!.itemView
            // Aims the first sample, from its centre, at a point 48 px inside the trash
            // container's top-left corner; each drop removes one sample, so two rounds leave two
            // of the four.
            drag(list, 0, trash[0] + 48f - origin[0] - item.left - item.width / 2f, trash[1] + 48f - origin[1] - item.height / 2f)
            settled(editor)
        }
        assertEquals(2, settled(editor).size)
        choose(editor, R.id.action_save, bar) // "Done" while reordering
        // Leaving reorder mode must not show the convert-to-advanced item on this bar.
        assertFalse(bar.findItem(R.id.action_convert_to_advanced).isVisible)
        // Position 2 lies past the two remaining samples; clicking its card is expected to add a
        // third, since the loop below fills positions 0 to 2.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.cardview).performClick()
        settled(editor)
        // Each sample is selected by a click and then given its hex, so the list reads 112266,
        // AA3300, 44CC88 before reordering.
        listOf("112266", "AA3300", "44CC88").forEachIndexed { i, hex ->
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle(); typeHex(editor, hex); settled(editor)
        }
        click(editor, R.id.reorder_button)
        // Dragging the first sample right by two and a half item widths carries it past the other
        // two, so 112266 ends last.
        drag(list, 0, list.findViewHolderForAdapterPosition(0)!!.itemView.width * 2.5f, 0f)
        choose(editor, R.id.action_save, bar)

        // A name of spaces only is expected to be replaced by the default palette name.
        editor.findViewById<EditText>(R.id.palette_name).setText("   ")
        val saved = savedAfter { choose(editor, R.id.action_save) }
        assertTrue(editor.isFinishing)
        assertEquals(listOf("#AA3300", "#44CC88", "#112266"), saved.colors.map { it!!.color })
        assertEquals(editor.getString(R.string.harmonic_default_palette_name), saved.name)
        assertEquals(true to PaletteType.MANUAL, saved.favourite to saved.typeEnum)
    }

    @Test
    fun aStoredHarmonyIsShownAsStoredAndSavingItKeepsItsIdAndFavourite() {
        // Stored in HSV as a favourite analogous harmony whose third colour is #3366CC; the five
        // colours expected on screen differ from the three stored, so what is shown comes from the
        // stored harmony settings.
        val sea = Palette(UUID.randomUUID(), "Sea", listOf("#000000", "#000000", "#3366CC").map { NamedColorDatabaseObj(it, "", null, Mode.HSV) },
            true, Mode.HSV, PaletteType.HARMONIC, Algorithm.ANALOGOUS, 40, RealmList()).also { dataSource.addPalette(it) }
        // As the preview's "edit" starts it.
        val edit = Intent(app, ColorActivity::class.java).putExtra("palette_id", sea.id.toString())
        // Opening and leaving without a change must finish at once, with no dialog.
        val unchanged = start(ColorActivity::class.java, edit)
        val analogous = listOf("#33CC66", "#33CCCC", "#3366CC", "#6633CC", "#CC33CC")
        assertEquals(analogous, shown(unchanged) { it == analogous })
        assertEquals("Sea", unchanged.findViewById<EditText>(R.id.palette_name).text.toString())
        unchanged.onBackPressed()
        assertTrue(unchanged.isFinishing)

        val changed = start(ColorActivity::class.java, edit)
        // A random colour changes the harmony, so back now opens a dialog and the screen stays
        // open.
        click(changed, R.id.random_button)
        changed.onBackPressed()
        idle()
        assertFalse(changed.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // After the dialog's negative button the screen is still open and is saved from the menu.
        choose(changed, R.id.action_save)
        // Saving an edited stored palette must overwrite it under the same id, keeping its name
        // and favourite flag, with the chooser's colour in the third slot.
        val saved = dataSource.getPaletteForId(sea.id)!!
        assertEquals(listOf("Sea", true), listOf(saved.name, saved.favourite))
        assertEquals(changed.colorChooserView.color.hex, saved.colors[2]!!.color)
    }

    @Test
    fun aCameraFrameOfOneColourGoesBackToTheEditorAtItsPosition() {
        // Granted beforehand, as the camera screens need it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val harmony = start(ColorActivity::class.java, Intent(app, ColorActivity::class.java))
        click(harmony, R.id.camera_button)
        // The camera screen is started by hand from the intent the editor asked to start for a
        // result; its result is later fed back the same way.
        val request = shadowOf(harmony).nextStartedActivityForResult
        val camera = start(ColorCameraActivity::class.java, request.intent)
        val frame = Frame(0x227788)
        // The frame goes straight to the screen's analyzer; its single colour comes through the
        // YUV conversion unchanged, so slot 2 must read exactly #227788.
        camera.getAnalyzer().analyze(frame)
        idle()
        assertTrue(frame.closed)
        assertEquals("#227788", shown(camera) { it.getOrNull(2) == "#227788" }[2])
        click(camera, R.id.save_button)
        // The camera's result code and data are delivered to the harmony editor as the reply to
        // its request.
        shadowOf(harmony).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        idle()
        assertEquals("#227788", shown(harmony) { it[2] == "#227788" }[2])

        val manual = start(ManualActivity::class.java, Intent(app, ManualActivity::class.java))
        val before = shown(manual)
        // Selecting sample 1 first makes it the one the picked colour replaces; the expected list
        // differs only in that slot.
        samples(manual).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click(manual, R.id.camera_button)
        val pick = shadowOf(manual).nextStartedActivityForResult
        // From the manual editor the camera button must open BasicCameraActivity, not the harmony
        // camera screen.
        assertEquals(BasicCameraActivity::class.java.name, pick.intent.component!!.className)
        val picker = start(BasicCameraActivity::class.java, pick.intent)
        picker.getAnalyzer().analyze(Frame(0x227788))
        idle()
        click(picker, R.id.save_button)
        shadowOf(manual).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        val expected = before.toMutableList().also { it[1] = "#227788" }
        assertEquals(expected, shown(manual) { it == expected })
    }

    @Test
    fun convertingToAdvancedIsOfferedOnlyWithPremium() {
        // Cleared first so no purchase from an earlier test counts.
        TestBillingStore.reset()
        val openId = OpenIdServer()
        val sync = SyncServer(openId)
        // The sync server is started with a billing server sharing its OpenID server; start
        // returns the base URL handed to the app.
        val apiBaseUrl = sync.start(BillingServer(openId))
        try {
            // The app reads apiBaseUrl from its default preferences while it starts.
            presetPreferences("apiBaseUrl" to apiBaseUrl)
            val harmony = start(ColorActivity::class.java, Intent(app, ColorActivity::class.java))
            val convert = menu(harmony).findItem(R.id.action_convert_to_advanced)
            // Without a premium subscription the convert item is hidden.
            assertFalse(convert.isVisible)

            TestBillingStore.addPurchase(premiumSku, ProductType.SUBS)
            // Polls up to 100 times, 50 ms apart, about five seconds plus idling.
            for (i in 1..100) if (!convert.isVisible) { idle(); Thread.sleep(50) } // the back end verifies it
            assertTrue(convert.isVisible)
            harmony.onOptionsItemSelected(convert)
            val next = shadowOf(harmony).nextStartedActivity
            assertEquals(AdvancedActivity::class.java.name, next.component!!.className)
            // The advanced screen receives the current palette as a serialized PaletteDto whose
            // colours must match the samples shown.
            val palette = next.getSerializableExtra(AdvancedActivity.CURRENT_PALETTE) as PaletteDto
            assertEquals(shown(harmony), palette.colors.map { it.color })
            // Starting it checks the advanced screen can be set up from that intent.
            start(AdvancedActivity::class.java, next)
        } finally {
            // Stopped and reset even when an assertion fails, so later tests find no running
            // server or leftover purchase.
            sync.stop()
            TestBillingStore.reset()
        }
    }
}
