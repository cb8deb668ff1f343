package pl.torvitec.colorharmony.collections

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import java.time.Duration
import java.util.UUID

@RunWith(AppTestRunner::class)
class CollectionsTest {
    private val app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    private val data: DataSource = app.getInstance("dataSource")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun palette(name: String) = Palette(UUID.randomUUID(), name,
        listOf(NamedColorDatabaseObj("#123456", "c")), false, Mode.RGB, PaletteType.MANUAL).also { data.addPalette(it) }

    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(c, intent).setup().get().also { idle() }
    }

    private fun collectionsTab(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val main: MainActivity = start(generateSequence { shadowOf(splash).nextStartedActivity }
            .first { it.component!!.className == MainActivity::class.java.name })
        main.findViewById<View>(R.id.navigation_collections).performClick()
        idle()
        return main
    }

    private fun rows(a: Activity, list: Int) = a.findViewById<RecyclerView>(list).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920); (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun menu(a: Activity, id: Int) =
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.action_bar).menu.findItem(id)).also { idle() }

    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    private fun nameDialog(name: String): AlertDialog = dialog().also {
        it.findViewById<EditText>(R.id.collection_name)!!.setText(name)
        it.getButton(BUTTON_POSITIVE).performClick()
        idle()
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
        rows[0].performClick(); rows[2].performClick()

        menu(create, R.id.action_save)
        val dialog = dialog()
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
        val card = rows(main, R.id.collections_list).single()
        assertEquals("Both", text(card, R.id.collection_name))
        assertEquals("2", text(card, R.id.palettes_count))
    }
}
