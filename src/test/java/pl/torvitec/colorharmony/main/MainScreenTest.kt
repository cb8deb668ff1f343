package pl.torvitec.colorharmony.main

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.ManualActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.main.MainScreens.NO
import pl.torvitec.colorharmony.main.MainScreens.YES
import pl.torvitec.colorharmony.main.MainScreens.answer
import pl.torvitec.colorharmony.main.MainScreens.dataSource
import pl.torvitec.colorharmony.main.MainScreens.idle
import pl.torvitec.colorharmony.main.MainScreens.lay
import pl.torvitec.colorharmony.main.MainScreens.names
import pl.torvitec.colorharmony.main.MainScreens.openMain
import pl.torvitec.colorharmony.main.MainScreens.row
import pl.torvitec.colorharmony.main.MainScreens.store
import pl.torvitec.colorharmony.main.MainScreens.swipe
import pl.torvitec.colorharmony.ui.account.AccountFragment
import pl.torvitec.colorharmony.ui.collections.CollectionsFragment
import pl.torvitec.colorharmony.ui.favourites.FavouritesFragment
import pl.torvitec.colorharmony.ui.palettes.PalettesFragment

@RunWith(AppTestRunner::class)
class MainScreenTest {

    @Before
    fun emptyStore() = MainScreens.clear()

    private fun tab(main: MainActivity, id: Int): Class<*> {
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        repeat(10) { idle(100); lay(main) }
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.primaryNavigationFragment!!.javaClass
    }

    private fun started(main: MainActivity) = shadowOf(main).nextStartedActivity

    @Test
    fun mainScreenListsStoredPalettesByNameWithItsMenuAndFourTabs() {
        store("Sea", "Autumn", "Mint")
        val main = openMain()
        assertEquals(listOf("Autumn", "Mint", "Sea"), names(main))

        // unpaid: premium and remove ads are offered; settings and the paywall open
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.action_subscribe_premium).isVisible && menu.findItem(R.id.action_remove_ads).isVisible)
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings))
        assertEquals(SettingsActivity::class.java.name, started(main).component!!.className)
        main.onOptionsItemSelected(menu.findItem(R.id.action_subscribe_premium))
        assertEquals(SubscribePremiumActivity::class.java.name, started(main).component!!.className)

        assertEquals(FavouritesFragment::class.java, tab(main, R.id.navigation_favourites))
        assertEquals(CollectionsFragment::class.java, tab(main, R.id.navigation_collections))
        assertEquals(AccountFragment::class.java, tab(main, R.id.navigation_account))
        assertEquals(PalettesFragment::class.java, tab(main, R.id.navigation_palettes))
        assertEquals(listOf("Autumn", "Mint", "Sea"), names(main))
    }

    @Test
    fun swipeRightMarksAFavouriteAndSwipeLeftDeletesOnlyWhenConfirmed() {
        val (_, autumn, mint) = store("Sea", "Autumn", "Mint")
        val main = openMain()
        swipe(main, "Autumn", 600f)
        assertTrue(dataSource.getPaletteForId(autumn)!!.favourite)

        swipe(main, "Mint", -900f)
        answer(NO)
        assertEquals(0f, row(main, "Mint").translationX)
        swipe(main, "Mint", -900f)
        answer(YES)
        assertEquals(null, dataSource.getPaletteForId(mint))
        assertEquals(listOf("Autumn", "Sea"), names(main))
        assertEquals(FavouritesFragment::class.java, tab(main, R.id.navigation_favourites))
        assertEquals(listOf("Autumn"), names(main))
    }

    @Test
    fun itemMenuFavouritesAndDeletesAndEmptyFavouritesShowTheirPrompt() {
        store("Sea", "Autumn")
        val main = openMain()
        tab(main, R.id.navigation_favourites)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_list_engage).visibility)

        tab(main, R.id.navigation_palettes)
        row(main, "Sea").performLongClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0); idle()
        tab(main, R.id.navigation_favourites)
        assertEquals(listOf("Sea"), names(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_list_engage).visibility)

        row(main, "Sea").performLongClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1); idle()
        answer(YES); lay(main)
        assertEquals(listOf("Autumn"), dataSource.getPaletteList()!!.map { it.name })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_list_engage).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.palettes_list_container).visibility)
    }

    @Test
    fun fabMenuOpensEachEditorAndPullToRefreshEndsWhenSyncCannotRun() {
        val main = openMain()
        val editors = mapOf(R.string.action_new_harmony to ColorActivity::class, R.string.action_new_manual to ManualActivity::class,
            R.string.action_new_image to ImageActivity::class, R.string.action_new_advanced to AdvancedActivity::class)
        for ((favourites, tabId) in listOf(false to R.id.navigation_palettes, true to R.id.navigation_favourites)) {
            tab(main, tabId)
            for ((label, editor) in editors) {
                main.findViewById<View>(R.id.fab_menu_main_button).performClick(); idle()
                val fabMenu = main.findViewById<android.view.ViewGroup>(R.id.fab_menu)
                val item = (0 until fabMenu.childCount).map { fabMenu.getChildAt(it) }.first {
                    it.visibility == View.VISIBLE && ArrayList<View>().also { v -> it.findViewsWithText(v, main.getString(label), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
                item.performClick(); idle()
                val intent = started(main)
                assertEquals(editor.java.name, intent.component!!.className)
                assertEquals(favourites, intent.getBooleanExtra("favourites", !favourites))
            }
        }
        // signed out: the sync refused at once ends the refresh indicator
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.palettes_list_container)
        refresh.isRefreshing = true
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        idle()
        assertFalse(refresh.isRefreshing)
    }
}
