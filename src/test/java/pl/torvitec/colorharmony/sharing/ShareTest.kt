package pl.torvitec.colorharmony.sharing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.torvitec.colorharmony.AcoActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import java.io.File
import java.util.UUID

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    private val dataSource get() = app.getInstance<DataSource>("dataSource")
    private val hexes = listOf("#FF0000", "#00FF00", "#0000FF")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A file the system picker / file manager would hand over, as a content URI. */
    private fun contentUri(name: String): Pair<File, Uri> {
        val file = File(app.cacheDir, name)
        return file to FileProvider.getUriForFile(app, "pl.torvitec.colorharmony.fileprovider", file)
    }

    private fun preview(): PreviewActivity {
        val id = UUID.randomUUID()
        dataSource.addPalette(Palette(id, "Sea side", hexes.map { NamedColorDatabaseObj(it, "") }, false, Mode.RGB, PaletteType.MANUAL))
        val intent = Intent(app, PreviewActivity::class.java).putExtra("palette_id", id.toString())
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    }

    private fun menu(activity: Activity, item: Int) {
        idle()
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(item, 0)
        idle()
    }

    private fun share(activity: PreviewActivity, option: Int) {
        menu(activity, R.id.action_share)
        val sheet = activity.supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!
        sheet.requireView().findViewById<android.view.View>(option).performClick()
        idle()
    }

    private fun openAco(uri: Uri): AcoActivity {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
        view.setClass(app, AcoActivity::class.java)
        return Robolectric.buildActivity(AcoActivity::class.java, view).setup().get().also { idle() }
    }

    private fun shownHexes(aco: AcoActivity): List<String> {
        val list = aco.findViewById<RecyclerView>(R.id.color_samples)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.hex_value).text.toString()
        }
    }

    @Test
    fun paletteSavedAsAcoOpensAgainWithItsColoursAndIsSavedAsAPalette() {
        val activity = preview()
        share(activity, R.id.share_aco_file)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        val (file, uri) = contentUri("picked.aco")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(146L, file.length())

        val aco = openAco(uri)
        assertEquals("picked.aco", aco.supportActionBar!!.title)
        assertEquals(hexes, shownHexes(aco))

        menu(aco, R.id.action_save)
        val next = shadowOf(aco).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        val saved = dataSource.getPaletteForId(UUID.fromString(next.getStringExtra("palette_id")))!!
        assertEquals("picked", saved.name)
        assertEquals(PaletteType.MANUAL, saved.typeEnum)
        assertEquals(hexes, saved.colors.map { it!!.color })
        assertEquals(listOf("Sea side 1", "Sea side 2", "Sea side 3"), saved.colors.map { it!!.name })
    }
}
