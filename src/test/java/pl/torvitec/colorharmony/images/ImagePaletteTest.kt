package pl.torvitec.colorharmony.images

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.media.services.MediaService
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePaletteTest {
    private val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication

    @Test
    fun imageFromGalleryGivesItsColoursAndSavingStoresPaletteAndPreview() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val image = buildActivityFromFab(R.string.action_new_image, ImageActivity::class.java)

        val picked = imageUri(intArrayOf(0xC83C28, 0x2864C8, 0xF0DC50))
        image.findViewById<View>(R.id.gallery_button).performClick()
        val pick = shadowOf(image).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(image).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { image.findViewById<View>(R.id.progress_bar).visibility == View.GONE && shownColors(image).size == 5 }
        assertEquals(setOf("#C83C28", "#2864C8", "#F0DC50"), shownColors(image).toSet())

        image.onOptionsItemSelected(menuItem(image, R.id.action_save))
        waitFor { image.isFinishing }
        val dataSource = app.getInstance<DataSource>("dataSource")
        val saved = dataSource.getPaletteList()!!.single()
        assertEquals(setOf("#C83C28", "#2864C8", "#F0DC50"), saved.colors.map { it.color }.toSet())
        assertNotNull(app.getInstance<MediaService>("mediaService").getMedia("palettePreview_${saved.id}"))
    }

    private fun <A : Activity> buildActivityFromFab(title: Int, type: Class<A>): A {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val fab = main.findViewById<ViewGroup>(R.id.fab_menu)
        fab.findViewById<View>(R.id.fab_menu_main_button).performClick()
        val label = app.getString(title)
        (0 until fab.childCount).map { fab.getChildAt(it) }
            .first { it is ViewGroup && texts(it).contains(label) }.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get().also { idle() }
    }

    /** An item of the activity's real options menu, from its action bar. */
    private fun menuItem(activity: Activity, id: Int): MenuItem {
        fun toolbar(v: View): Toolbar? = v as? Toolbar ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { toolbar(g.getChildAt(it)) } }
        return toolbar(activity.window.decorView)!!.menu.findItem(id)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** An image of vertical stripes, one per colour, in the app's files, as the gallery gives it. */
    private fun imageUri(colors: IntArray): android.net.Uri {
        val bitmap = Bitmap.createBitmap(colors.size * 100, 300, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        colors.forEachIndexed { i, c ->
            canvas.save(); canvas.clipRect(i * 100, 0, i * 100 + 100, 300); canvas.drawColor(Color.rgb(c shr 16, (c shr 8) and 255, c and 255)); canvas.restore()
        }
        val file = File(app.filesDir, "picked.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(app, "pl.torvitec.colorharmony.fileprovider", file)
    }

    private fun shownColors(activity: Activity): List<String> =
        (activity.findViewById<RecyclerView>(R.id.color_samples).adapter as ColorSamplePaletteEditAdapter).currentList.map { it.color.uppercase() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }
}
