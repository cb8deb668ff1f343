/*
 * Drives the app's main screen through Robolectric: palettes go into the app's DataSource, the
 * screen is opened the way the splash screen opens it, and the tests act on real views with
 * clicks, drags and dialogs. The top-level helpers are shared with PreviewTest in the same
 * package. A test calls store first, then openMain, then tab, swipe, pick or answer; each of those
 * lets the main looper settle before the next assertion reads the list. Every test starts from an
 * empty store through clear, so palettes left by an earlier test cannot appear in the lists.
 */
package pl.torvitec.colorharmony.main

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.ManualActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter

@RunWith(AppTestRunner::class)
class MainScreenTest {

    @Before
    fun emptyStore() = clear()

    /** Picks a bottom navigation tab; returns the fragment it shows. */
    private fun tab(main: MainActivity, id: Int): String {
        // Setting selectedItemId acts like a tap on the tab, and settle then gives the fragment
        // swap and the list's diff time to finish.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        settle(main)
        // The visible tab is the nav host's primary navigation fragment, so its simple class name
        // identifies it; either !! throws if no destination is showing.
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.primaryNavigationFragment!!.javaClass.simpleName
    }

    private fun visibility(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility

    @Test
    fun mainScreenListsStoredPalettesByNameWithItsMenuAndFourTabs() {
        store("Sea", "Autumn", "Mint")
        val main = openMain()
        // The palettes were stored as Sea, Autumn, Mint but are listed by name, so the order is
        // Autumn, Mint, Sea.
        assertEquals(listOf("Autumn", "Mint", "Sea"), names(main))
        // the AdMob stand-in serves no ad, so the ad row above the palettes stays hidden
        val ad = list(main).run { getChildViewHolder(getChildAt(0)) as AdPaletteListAdapter.AdPaletteListViewHolder }
        // The ad holder is child 0 of the list; rows() skips it because it has no palette_name
        // view.
        assertEquals(View.GONE, ad.itemView.visibility)

        // unpaid: premium and remove ads are offered; settings and the paywall open
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.action_subscribe_premium).isVisible && menu.findItem(R.id.action_remove_ads).isVisible)
        // started() takes the next started intent, so each pass checks the activity that its own
        // menu item started and nothing else.
        for ((id, screen) in mapOf(R.id.action_settings to SettingsActivity::class, R.id.action_subscribe_premium to SubscribePremiumActivity::class)) {
            main.onOptionsItemSelected(menu.findItem(id))
            assertEquals(screen.java.name, started(main).component!!.className)
        }

        assertEquals(listOf("FavouritesFragment", "CollectionsFragment", "AccountFragment", "PalettesFragment"),
            listOf(R.id.navigation_favourites, R.id.navigation_collections, R.id.navigation_account, R.id.navigation_palettes).map { tab(main, it) })
        assertEquals(listOf("Autumn", "Mint", "Sea"), names(main))
    }

    @Test
    fun swipeRightMarksAFavouriteAndSwipeLeftDeletesOnlyWhenConfirmed() {
        // store returns addPalette's results in argument order, and these are used as palette ids,
        // so the first one (Sea) is dropped.
        val (_, autumn, mint) = store("Sea", "Autumn", "Mint")
        val main = openMain()
        // A drag of 600 px to the right is enough to mark the palette as a favourite straight
        // away, with no dialog.
        swipe(main, "Autumn", 600f)
        assertTrue(dataSource.getPaletteForId(autumn)!!.favourite)

        // A left drag asks for confirmation; answering no must slide the row back to a
        // translationX of 0 and keep the palette.
        swipe(main, "Mint", -900f)
        answer(main, false)
        assertEquals(0f, row(main, "Mint").translationX)
        swipe(main, "Mint", -900f)
        answer(main, true)
        assertEquals(null, dataSource.getPaletteForId(mint))
        assertEquals(listOf("Autumn", "Sea"), names(main))
        tab(main, R.id.navigation_favourites)
        assertEquals(listOf("Autumn"), names(main))
    }

    @Test
    fun itemMenuFavouritesAndDeletesAndEmptyFavouritesShowTheirPrompt() {
        store("Sea", "Autumn")
        val main = openMain()
        tab(main, R.id.navigation_favourites)
        // With nothing marked, the favourites tab shows its empty-list prompt instead of rows.
        assertEquals(View.VISIBLE, visibility(main, R.id.empty_list_engage))

        tab(main, R.id.navigation_palettes)
        pick(main, "Sea", 0)
        tab(main, R.id.navigation_favourites)
        assertEquals(listOf("Sea"), names(main))
        assertEquals(View.GONE, visibility(main, R.id.empty_list_engage))

        pick(main, "Sea", 1)
        answer(main, true)
        // The store is read directly, so this proves the deletion was saved and not just removed
        // from the screen.
        assertEquals(listOf("Autumn"), dataSource.getPaletteList()!!.map { it.name })
        assertEquals(View.VISIBLE, visibility(main, R.id.empty_list_engage))
        // When the tab is empty, the SwipeRefreshLayout that holds the list is hidden along with
        // it.
        assertEquals(View.GONE, visibility(main, R.id.palettes_list_container))
    }

    @Test
    fun fabMenuOpensEachEditorAndPullToRefreshEndsWhenSyncCannotRun() {
        store("Sea")
        val main = openMain()
        val editors = mapOf(R.string.action_new_harmony to ColorActivity::class, R.string.action_new_manual to ManualActivity::class,
            R.string.action_new_image to ImageActivity::class, R.string.action_new_advanced to AdvancedActivity::class)
        // Each editor is opened once from each tab, so the favourites extra is checked both true
        // and false.
        for ((favourites, tabId) in listOf(true to R.id.navigation_favourites, false to R.id.navigation_palettes)) {
            tab(main, tabId)
            for ((label, editor) in editors) {
                // The FAB's main button is clicked before each label is looked up. The label text
                // is found in the FAB menu, and its grandparent view is the one that gets the
                // click.
                main.findViewById<View>(R.id.fab_menu_main_button).performClick(); idle()
                val labels = ArrayList<View>().apply { main.findViewById<View>(R.id.fab_menu).findViewsWithText(this, main.getString(label), View.FIND_VIEWS_WITH_TEXT) }
                (labels.single().parent.parent as View).performClick(); idle()
                val intent = started(main)
                assertEquals(editor.java.name, intent.component!!.className)
                // The default passed to getBooleanExtra is the opposite of the expected value, so
                // a missing extra fails the assertion instead of passing by chance.
                assertEquals(favourites, intent.getBooleanExtra("favourites", !favourites))
            }
        }
        // signed out: the refresh a pull starts runs a sync that is refused at once, ending the indicator
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.palettes_list_container)
        // No real pull gesture happens here, so the indicator is switched on by hand, and the
        // layout's private mListener is read by reflection and called as a pull would call it.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        // The refresh must log a pull_to_refresh analytics event even though the sync does not
        // run.
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any { it.name == "pull_to_refresh" })
        assertFalse(refresh.isRefreshing)
    }
}

// The app as a user meets it: palettes stored through its DataSource, screens opened as it opens them.
val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
/**
 * The DataSource comes from the application's own instance registry under the key "dataSource", so
 * tests see the same store the screens use.
 */
val dataSource get() = app.getInstance<DataSource>("dataSource")

/** The Realm stand-in is static, so it outlives one test's Application: each test starts empty. */
fun clear() = dataSource.run {
    // The `!!` calls assume both getters return a list, possibly empty, and never null;
    // collections are removed first, then palettes.
    removeCollections(getCollectionsList()!!.map { it.id })
    removePalettes(getPaletteList()!!.map { it.id })
}

/**
 * idleFor runs every main-looper task due within ms of virtual time; with the default 0, only
 * tasks already due are run.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lists compute their diffs on a background thread and post the result: time for both to happen. */
fun settle(activity: Activity) = repeat(20) { Thread.sleep(10); idle(50) }

/**
 * Each name becomes an unfavourited RGB palette with a fresh random id. Each colour is stored
 * under its hex with a "c" in front, for example "#3F51B5" becomes the name "c#3F51B5".
 */
fun store(vararg names: String, type: PaletteType = PaletteType.HARMONIC, colors: List<String> = listOf("#3F51B5", "#00FF00")) = names.map {
    dataSource.addPalette(Palette(UUID.randomUUID(), it, colors.map { c -> NamedColorDatabaseObj(c, "c$c") }, false, Mode.RGB, type))
}

/** The launcher (splash) starts MainActivity; that intent opens it. */
fun openMain(): MainActivity {
    // setup() takes the splash screen through create, start and resume, so it starts its next
    // screens as it would at launch.
    val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
    // The started intents are pulled until the sequence ends at null, and first() picks the one
    // aimed at MainActivity, throwing if there is none.
    val intent = generateSequence { shadowOf(splash).nextStartedActivity }
        .first { it.component!!.className == MainActivity::class.java.name }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
}

fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.palettes_list)

/**
 * Only the children that are laid out now are returned, and the filter drops the ad row, which has
 * no palette_name.
 */
fun rows(activity: Activity) = list(activity).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    .filter { it.findViewById<TextView?>(R.id.palette_name) != null }

fun names(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.palette_name).text.toString() }

/**
 * first() throws if no visible row shows that name.
 */
fun row(activity: Activity, name: String) = rows(activity).first { it.findViewById<TextView>(R.id.palette_name).text == name }

/** A finger drag across a palette's row by dx, then the swipe's animations run. */
fun swipe(activity: Activity, name: String, dx: Float) {
    // The touch runs along the row's vertical centre, starting from the horizontal centre of the
    // list.
    val (list, t, y) = Triple(list(activity), SystemClock.uptimeMillis(), row(activity, name).let { it.top + it.height / 2f })
    val x = list.width / 2f
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Ten moves 16 ms apart each add dx/10. For dx = 600 they reach x+60, x+120 and so on up to
    // x+600 at t+160; the finger lifts at t+200.
    for (i in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0))
    settle(activity)
}

/** Long-press on a palette and pick an entry of its menu. */
fun pick(activity: Activity, name: String, entry: Int) {
    // A long press opens an AlertDialog list, and the item click is sent with a null view at
    // position entry.
    row(activity, name).performLongClick(); idle()
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, entry, entry.toLong()); settle(activity)
}

fun answer(activity: Activity, yes: Boolean) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
    settle(activity)
}
