/*
 * Drives the collection screens through their real views, against the application's shared data
 * source, under AppTestRunner. Each test seeds palettes and collections straight into the store,
 * opens a screen either from the splash and the collections tab or from an intent, and acts
 * through clicks, touches, swipes, menu items and dialogs. It then checks both the store and what
 * the lists show. The store is emptied around each test, and list checks poll because the lists
 * update asynchronously.
 */
package pl.torvitec.colorharmony.collections

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.CollectionActivity
import pl.torvitec.colorharmony.CollectionDetailsActivity
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import java.time.Duration
import java.util.UUID

@RunWith(AppTestRunner::class)
class CollectionsTest {
    private val app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    /**
     * Taken from the application by name and emptied as soon as the test object is built, so a
     * test sees only what it adds.
     */
    private val data: DataSource = app.getInstance<DataSource>("dataSource").also { clear(it) }

    @After fun clear() = clear(data)
    private fun clear(d: DataSource) = d.run { // the in-memory store outlives a test
        // Collections are removed before palettes, and the !! fails the test if either list comes
        // back null.
        removeCollections(getCollectionsList()!!.map { it.id }); removePalettes(getPaletteList()!!.map { it.id }) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each palette gets a fresh random id and one colour, and is added to the store before it is
     * returned.
     */
    private fun palette(name: String) = Palette(UUID.randomUUID(), name,
        listOf(NamedColorDatabaseObj("#123456", "c")), false, Mode.RGB, PaletteType.MANUAL).also { data.addPalette(it) }

    /**
     * The intent must name a component, or the !! throws; setup() takes the activity to resumed
     * and visible, and the idle runs what that posted to the main looper.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(c, intent).setup().get().also { idle() }
    }

    /**
     * Reaches the main screen as the launcher would: from the intents the splash started it picks
     * the MainActivity one, skipping the tutorial, then selects the collections tab.
     */
    private fun collectionsTab(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val main: MainActivity = start(generateSequence { shadowOf(splash).nextStartedActivity }
            .first { it.component!!.className == MainActivity::class.java.name })
        main.findViewById<View>(R.id.navigation_collections).performClick()
        idle()
        return main
    }

    /**
     * Lays the list out at 1080 by 1920 so the RecyclerView creates its row views, then returns
     * the attached children in layout order.
     */
    private fun rows(a: Activity, list: Int) = a.findViewById<RecyclerView>(list).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920); (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun <T> shows(expected: T, actual: () -> T) { // lists are diffed off the main thread
        // Polls up to 100 times, sleeping 20 ms and running the main looper between tries (about
        // two seconds), then asserts once more so a failure reports the last value seen.
        for (i in 0 until 100) if (actual() == expected) break else { Thread.sleep(20); idle() }
        assertEquals(expected, actual())
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * The newest dialog shown; the cast fails if it is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun menu(a: Activity, id: Int) =
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.action_bar).menu.findItem(id)).also { idle() }

    /**
     * One event at (1, 1) inside the view; DOWN then UP makes a tap, and DOWN, a wait, then UP
     * makes a long press.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    private fun nameDialog(name: String): AlertDialog = dialog().also {
        it.findViewById<EditText>(R.id.collection_name)!!.setText(name)
        it.getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun collection(name: String, vararg palettes: Palette) =
        Collection(UUID.randomUUID(), palettes.toList(), name).also { data.addCollection(it) }.id

    private fun names(id: UUID) = data.getCollectionForId(id)!!.palettes.map { it.name }.sorted()

    /**
     * Finds a FAB menu entry by its label: a LinearLayout child of fab_menu whose first child's
     * first child is a TextView with that text; first() throws if none matches.
     */
    private fun fabItem(a: Activity, title: Int): View = a.findViewById<ViewGroup>(R.id.fab_menu).let { m ->
        (0 until m.childCount).map { m.getChildAt(it) }.filterIsInstance<LinearLayout>()
            .first { ((it.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text == a.getString(title) } }

    /**
     * A null collection expects no collection_id extra, and a null editMode skips that check; the
     * default !editMode makes a missing edit_mode extra fail. Returns the intent, so it can be
     * started or read further.
     */
    private fun Intent.check(cls: Class<*>, collection: UUID?, editMode: Boolean?) = apply {
        assertEquals(cls.name, component!!.className)
        assertEquals(collection?.toString(), getStringExtra("collection_id"))
        if (editMode != null) assertEquals(editMode, getBooleanExtra("edit_mode", !editMode))
    }

    @Test
    fun detailsListThePalettesByNameAndStoreRenameRemoveFavouriteAndDelete() {
        // Forest stays out of the collection, so the palette total checked at the end is 3.
        val sea = palette("Sea"); val autumn = palette("Autumn"); palette("Forest")
        val id = collection("Both", sea, autumn)
        val main = collectionsTab()
        val card = rows(main, R.id.collections_list).single()
        touch(card, MotionEvent.ACTION_DOWN); touch(card, MotionEvent.ACTION_UP)
        val details: Activity = start(shadowOf(main).nextStartedActivity.check(CollectionDetailsActivity::class.java, id, null))
        // Rows are ordered by name, Autumn before Sea.
        assertEquals(listOf("Autumn", "Sea"), rows(details, R.id.palettes_list).map { text(it, R.id.palette_name) })

        menu(details, R.id.action_rename)
        nameDialog("Pair")
        assertEquals("Pair", data.getCollectionForId(id)!!.name)
        assertEquals("Pair", details.title)

        // Row 1 is Sea, so its icon marks Sea as favourite in the store.
        rows(details, R.id.palettes_list)[1].findViewById<View>(R.id.favourite_icon).performClick()
        idle()
        assertTrue(data.getPaletteForId(sea.id)!!.favourite)
        rows(details, R.id.palettes_list)[0].performClick()
        assertEquals(autumn.id.toString(), shadowOf(details).nextStartedActivity
            .check(PreviewActivity::class.java, null, null).getStringExtra("palette_id"))

        rows(details, R.id.palettes_list)[0].performLongClick()
        // The third long-press entry takes Autumn out of the collection; Autumn stays in the
        // store, as the count of 3 below shows.
        dialog().listView.performItemClick(null, 2, 0L)
        idle()
        assertEquals(listOf("Sea"), names(id))
        shows(listOf("Sea")) { rows(details, R.id.palettes_list).map { text(it, R.id.palette_name) } }

        // Add existing palettes and the edit menu both open CollectionActivity for this
        // collection, told apart by edit_mode false or true.
        details.findViewById<View>(R.id.fab_menu_main_button).performClick()
        fabItem(details, R.string.action_new_harmony).performClick()
        shadowOf(details).nextStartedActivity.check(ColorActivity::class.java, id, null)
        details.findViewById<View>(R.id.fab_menu_main_button).performClick()
        fabItem(details, R.string.action_add_existing_palettes).performClick()
        shadowOf(details).nextStartedActivity.check(CollectionActivity::class.java, id, false)
        menu(details, R.id.action_edit)
        shadowOf(details).nextStartedActivity.check(CollectionActivity::class.java, id, true)

        // Deleting the collection keeps all three palettes and closes the details screen.
        menu(details, R.id.action_delete)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertNull(data.getCollectionForId(id))
        assertEquals(3, data.getPaletteList()!!.size)
        assertTrue(details.isFinishing)
    }

    /**
     * After 20 rounds of 25 ms, drags from x 540 at the row's vertical middle, then gives the
     * looper two seconds for the swipe to settle and its callback to run.
     */
    private fun swipe(a: Activity, row: Int, dx: Float) {
        repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() } // lists diff on a background thread
        val list = a.findViewById<RecyclerView>(R.id.palettes_list)
        val y = rows(a, R.id.palettes_list)[row].let { (it.top + it.bottom) / 2f }
        val t = SystemClock.uptimeMillis()
        for ((i, x) in listOf(540f, 540f + dx / 4, 540f + dx / 2, 540f + dx).withIndex())
            // Index 0 sends ACTION_DOWN (0), index 3 sends ACTION_UP (1) and the rest send
            // ACTION_MOVE (2), at 540, then a quarter, a half and all of dx, 100 ms apart.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, if (i == 0) 0 else if (i == 3) 1 else 2, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun swipesActOnThePaletteShownInTheirRow() {
        val sea = palette("Sea"); val autumn = palette("Autumn")
        val id = collection("Both", sea, autumn)
        val details: Activity = start(Intent(app, CollectionDetailsActivity::class.java).putExtra("collection_id", id.toString()))
        // Row 0 is Autumn, so a 400 px right swipe marks only Autumn as favourite.
        swipe(details, 0, 400f)
        assertTrue(data.getPaletteForId(autumn.id)!!.favourite)
        assertFalse(data.getPaletteForId(sea.id)!!.favourite)
        // A 900 px left swipe on row 0 takes Autumn out of the collection.
        swipe(details, 0, -900f)
        assertEquals(listOf("Sea"), names(id))
    }

    @Test
    fun detailsKeepTheRenameOverRecreationDeletePalettesAndCloseWhenTheCollectionIsGone() {
        val sea = palette("Sea"); val autumn = palette("Autumn")
        val id = collection("All", sea, autumn)
        val c = Robolectric.buildActivity(CollectionDetailsActivity::class.java,
            Intent(app, CollectionDetailsActivity::class.java).putExtra("collection_id", id.toString())).setup()
        idle()
        c.get().findViewById<View>(R.id.fab_menu_main_button).performClick()
        assertEquals("holds every palette", View.GONE, fabItem(c.get(), R.string.action_add_existing_palettes).visibility)
        assertEquals(View.VISIBLE, fabItem(c.get(), R.string.action_new_manual).visibility)

        menu(c.get(), R.id.action_rename)
        // The half-typed "Pai" must survive recreation: the dialog shown afterwards is read back
        // and completed to "Pair".
        dialog().findViewById<EditText>(R.id.collection_name)!!.setText("Pai")
        val details = c.recreate().get()
        idle()
        nameDialog(dialog().findViewById<EditText>(R.id.collection_name)!!.text.toString() + "r")
        assertEquals("Pair", data.getCollectionForId(id)!!.name)

        rows(details, R.id.palettes_list)[0].performLongClick()
        // The second long-press entry, once confirmed, deletes Autumn from the store itself.
        dialog().listView.performItemClick(null, 1, 0L)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertNull(data.getPaletteForId(autumn.id))
        shows(listOf("Sea")) { rows(details, R.id.palettes_list).map { text(it, R.id.palette_name) } }

        menu(details, R.id.action_delete)
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("Sea"), names(id))
        // The collection is removed behind the screen; on resume the details screen finishes, and
        // CollectionActivity finishes at once for an id with no collection.
        data.removeCollection(id)
        c.pause().resume()
        assertTrue(details.isFinishing)
        assertTrue(start<Activity>(Intent(app, CollectionActivity::class.java).putExtra("collection_id", id.toString())).isFinishing)
    }

    @Test
    fun collectionsAreEditedFromTheirDetailsAndRenamedOrRemovedFromTheList() {
        val sea = palette("Sea"); palette("Autumn"); palette("Forest")
        val id = collection("Sea only", sea)
        val edit: Activity = start(Intent(app, CollectionActivity::class.java)
            .putExtra("collection_id", id.toString()).putExtra("edit_mode", true))
        var rows = rows(edit, R.id.palettes_list)
        // Edit mode lists Autumn, Forest and Sea, with only Sea, the collection's palette, ticked.
        assertEquals(listOf(false, false, true), rows.map { it.findViewById<android.widget.CheckBox>(R.id.selected_checkbox).isChecked })
        rows[1].performClick()
        menu(edit, R.id.action_save)
        assertEquals(listOf("Forest", "Sea"), names(id))

        val add: Activity = start(Intent(app, CollectionActivity::class.java)
            .putExtra("collection_id", id.toString()).putExtra("edit_mode", false))
        rows = rows(add, R.id.palettes_list)
        // Add mode lists only the palettes not yet in the collection.
        assertEquals(listOf("Autumn"), rows.map { text(it, R.id.palette_name) })
        rows[0].performClick()
        menu(add, R.id.action_save)
        assertEquals(listOf("Autumn", "Forest", "Sea"), names(id))

        val main = collectionsTab()
        // DOWN, then one second of looper time for the long-press timer, then UP.
        fun longPress() {
            val card = rows(main, R.id.collections_list).single()
            touch(card, MotionEvent.ACTION_DOWN)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            touch(card, MotionEvent.ACTION_UP)
        }
        longPress()
        // Entry 0 of the card's long-press menu opens the name dialog.
        dialog().listView.performItemClick(null, 0, 0L)
        idle()
        nameDialog("All")
        assertEquals("All", data.getCollectionForId(id)!!.name)
        shows("All") { text(rows(main, R.id.collections_list).single(), R.id.collection_name) }

        longPress()
        // Entry 1 deletes the collection after confirmation; the palettes stay, and the empty-list
        // prompt appears.
        dialog().listView.performItemClick(null, 1, 0L)
        idle()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertNull(data.getCollectionForId(id))
        assertEquals(3, data.getPaletteList()!!.size)
        assertTrue(main.findViewById<View>(R.id.empty_list_engage).isShown)
    }

    @Test
    fun newCollectionFromTheFabIsNamedStoredAndListedWithItsPaletteCount() {
        palette("Sea"); palette("Autumn"); palette("Forest")
        val main = collectionsTab()
        assertTrue(main.findViewById<View>(R.id.empty_list_engage).isShown)

        main.findViewById<View>(R.id.fab_menu_main_button).performClick()
        val create: Activity = start(shadowOf(main).nextStartedActivity)
        val rows = rows(create, R.id.palettes_list)
        assertEquals(listOf("Autumn", "Forest", "Sea"), rows.map { text(it, R.id.palette_name) })
        // Ticks Autumn and Sea, rows 0 and 2 of the name-sorted list.
        rows[0].performClick(); rows[2].performClick()

        menu(create, R.id.action_save)
        val dialog = dialog()
        // The positive button follows the text: disabled while it is empty, enabled once a name is
        // typed.
        assertFalse("an empty name is refused", dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.findViewById<EditText>(R.id.collection_name)!!.setText("Both")
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.findViewById<EditText>(R.id.collection_name)!!.setText("")
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        nameDialog("Both")
        assertTrue(create.isFinishing)

        val stored = data.getCollectionsList()!!.single()
        assertEquals("Both", stored.name)
        assertEquals(setOf("Sea", "Autumn"), stored.palettes.map { it.name }.toSet())
        // Each card shows the name followed by the palette count, here "Both 2".
        shows("Both 2") { rows(main, R.id.collections_list).joinToString { text(it, R.id.collection_name) + " " + text(it, R.id.palettes_count) } }
    }
}
