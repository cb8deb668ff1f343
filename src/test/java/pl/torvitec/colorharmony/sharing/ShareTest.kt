/*
 * Checks the preview's share sheet (image, gallery, .aco file) and `AcoActivity`'s reading of .aco
 * files, without premium. Native graphics mode gives shared bitmaps real pixels. Each preview test
 * first adds a "Sea side" palette of red, green and blue to the data source and opens the preview
 * on its id. Sharing opens the sheet from the action bar menu and clicks one option. For .aco
 * files, the test answers the document-create request with a `Documents` URI, then reads back the
 * bytes the app wrote. External storage is marked mounted and `Documents` is installed before each
 * test.
 */
package pl.torvitec.colorharmony.sharing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import pl.torvitec.colorharmony.AcoActivity
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.media.services.MediaService
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.UUID

/** Sharing from the preview's share menu: gallery, image, .aco and AcoActivity (unpaid). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    /**
     * A getter, so the application of the current test is used each time.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    private val dataSource get() = app.getInstance<DataSource>("dataSource")
    /**
     * The palette's colours in order; several tests compare saved or shown colours against this
     * list.
     */
    private val hexes = listOf("#FF0000", "#00FF00", "#0000FF")

    @Before
    fun mountStorageAndDocuments() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Documents.install()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the whole stream through the content resolver; `!!` fails if the URI cannot be opened.
     */
    private fun bytes(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /**
     * The same as `previewScreen` but returns the activity, for tests that never recreate it.
     */
    private fun preview(type: PaletteType = PaletteType.MANUAL, id: UUID = UUID.randomUUID(), mode: Mode = Mode.RGB) = previewScreen(type, id, mode).get()

    /**
     * Stores the palette under `id` before the preview starts, because the preview looks it up by
     * the "palette_id" extra. The colours are added with empty names.
     */
    private fun previewScreen(type: PaletteType = PaletteType.MANUAL, id: UUID = UUID.randomUUID(), mode: Mode = Mode.RGB): ActivityController<PreviewActivity> {
        dataSource.addPalette(Palette(id, "Sea side", hexes.map { NamedColorDatabaseObj(it, "") }, false, mode, type))
        val intent = Intent(app, PreviewActivity::class.java).putExtra("palette_id", id.toString())
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup()
    }

    /**
     * Idles before so the action bar menu exists, and after so the chosen action has run.
     */
    private fun menu(activity: Activity, item: Int) {
        idle()
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * Opens the share sheet, then clicks the option view inside the fragment tagged
     * "ShareBottomSheet".
     */
    private fun share(activity: PreviewActivity, option: Int) {
        menu(activity, R.id.action_share)
        val sheet = activity.supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!
        sheet.requireView().findViewById<View>(option).performClick()
        idle()
    }

    /**
     * Expects a chooser wrapping a PNG `ACTION_SEND` that grants read access to its stream. The
     * stream is read through the resolver and decoded into a bitmap.
     */
    private fun sharedPicture(activity: PreviewActivity): Bitmap {
        share(activity, R.id.share_image)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val bytes = bytes(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Reads the text of the snackbar currently shown on the activity.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

    /**
     * Sends an explicit view intent with a binary type, the way the picker's or a file manager's
     * URI would arrive.
     */
    private fun openAco(uri: Uri): AcoActivity {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
        view.setClass(app, AcoActivity::class.java)
        return Robolectric.buildActivity(AcoActivity::class.java, view).setup().get().also { idle() }
    }

    /**
     * Reads each row's hex label in order. `findViewHolderForAdapterPosition` is null for a row
     * that was not laid out, so the `!!` fails rather than skipping it.
     */
    private fun shownHexes(aco: AcoActivity): List<String> {
        val list = aco.findViewById<RecyclerView>(R.id.color_samples)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.hex_value).text.toString()
        }
    }

    /**
     * Writes the palette to a picked document as .aco, opens that file again in `AcoActivity`, and
     * saves it back. Without premium, the save creates a manual palette with the same colours.
     */
    @Test
    fun paletteSavedAsAcoOpensAgainWithItsColoursAndIsSavedAsAPalette() {
        val activity = preview()
        share(activity, R.id.share_aco_file)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Sharing as .aco asks the system to create a document and waits for its result.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        val uri = Documents.uri("Tacos.aco")
        // Answers as the picker would, with the URI of a `Documents` file the app then writes.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        assertEquals(146, bytes(uri).size)
        assertEquals(activity.getString(R.string.saved_aco_confirmation), snackbar(activity))

        val aco = openAco(uri)
        // The title is the document's file name, extension included.
        assertEquals("Tacos.aco", aco.supportActionBar!!.title)
        assertEquals(hexes, shownHexes(aco))

        menu(aco, R.id.action_save)
        // Without premium, saving goes straight to the preview with no type chooser, and the
        // palette is stored as manual.
        val next = shadowOf(aco).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        val saved = dataSource.getPaletteForId(UUID.fromString(next.getStringExtra("palette_id")))!!
        assertEquals("Tacos", saved.name) // only the trailing extension is dropped
        assertEquals(PaletteType.MANUAL, saved.typeEnum)
        assertEquals(hexes, saved.colors.map { it!!.color })
        // The colours come back named after the source palette with a 1-based index, although they
        // were added with empty names.
        assertEquals(listOf("Sea side 1", "Sea side 2", "Sea side 3"), saved.colors.map { it!!.name })
    }

    /**
     * Recreates the preview once while the share sheet is open and again while the document picker
     * is pending. The result must still be written by the new instance.
     */
    @Test
    fun theShareSheetAndTheAcoFilePickedStillWorkWhenTheScreenIsRecreated() {
        val screen = previewScreen()
        menu(screen.get(), R.id.action_share)
        screen.recreate() // as when the device is turned, with the sheet open and then with the picker open
        idle()
        // `screen.get()` is read again because `recreate` replaces the activity instance; the
        // sheet must be restored in the new one.
        screen.get().supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!.requireView().findViewById<View>(R.id.share_aco_file).performClick()
        val pick = shadowOf(screen.get()).nextStartedActivityForResult
        screen.recreate()
        val uri = Documents.uri("Turned.aco")
        // The result goes to the newest instance, which must still know that a .aco file was
        // requested.
        shadowOf(screen.get()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        assertEquals(146, bytes(uri).size)
    }

    @Test
    fun hsbAndCmykSwatchesOpenWithTheirColoursAndAnHsvPaletteIsSavedWithFullRangeChannels() {
        // version 1 block: HSB 120°, 50 %, 80 % and CMYK red, each channel 0..65535, CMYK as ink left out
        val uri = Documents.uri("hsb and cmyk.aco")
        // Writing through the resolver makes `Documents` create the file in the cache directory.
        app.contentResolver.openOutputStream(uri)!!.use { stream ->
            val out = DataOutputStream(stream)
            intArrayOf(1, 2, 1, 21845, 32768, 52428, 0, 2, 65535, 0, 0, 65535).forEach { out.writeShort(it) }
            out.flush()
        }
        assertEquals(listOf("#66CC66", "#FF0000"), shownHexes(openAco(uri)))

        // The same palette stored in HSV mode, to check how HSV colours are written.
        val activity = preview(mode = Mode.HSV)
        share(activity, R.id.share_aco_file)
        val picked = Documents.uri("hsv.aco")
        // Takes the pending create-document request and answers it in one step.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        val input = DataInputStream(bytes(picked).inputStream())
        // The header holds the version and the colour count, 1 and 3 here.
        assertEquals(listOf(1, 3), List(2) { input.readUnsignedShort() })
        // red, green, blue: space 1, hue * 182.04, saturation and value 1 * 65535
        val records = List(3) { List(5) { input.readUnsignedShort() } }
        // Each colour is five unsigned shorts: a colour space id and four channels. For HSV, the
        // fourth channel stays 0.
        assertEquals(listOf(listOf(1, 0, 65535, 65535, 0), listOf(1, 21844, 65535, 65535, 0), listOf(1, 43689, 65535, 65535, 0)), records)
    }

    /**
     * Shares the preview as an image and checks three pixels down the picture's middle. It then
     * saves to the gallery and checks the media store insert, the cleared pending flag and the
     * snackbar.
     */
    @Test
    fun shareAsImageSendsAPictureOfThePaletteAndSaveToGalleryAddsItToTheMediaStore() {
        val activity = preview()
        val picture = sharedPicture(activity)
        // Samples at x = width / 2 and y = 32, 96 and 160, expecting the palette's colours in
        // order from the top.
        for ((y, colour) in listOf(32 to Color.RED, 96 to Color.GREEN, 160 to Color.BLUE)) {
            assertEquals(colour, picture.getPixel(picture.width / 2, y))
        }

        share(activity, R.id.save_to_gallery)
        val media = shadowOf(app.contentResolver)
        // The gallery save must be the latest insert the resolver saw.
        val added = media.insertStatements.last()
        assertEquals(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), added.uri)
        // The display name starts with the palette name, with its space replaced by an underscore.
        assertTrue(added.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Sea_side_"))
        // The last update must set `IS_PENDING` to 0, which releases the inserted image.
        assertEquals(0, media.updateStatements.last().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        assertEquals(activity.getString(R.string.saved_as_image_confirmation), snackbar(activity))
    }

    /**
     * A plain-text file opens with its name as the title and no colours, and back leads to the
     * main screen.
     */
    @Test
    fun aFileThatIsNotAnAcoShowsNoColoursAndBackGoesToTheMainScreen() {
        val uri = Documents.uri("notes.txt")
        // Written through `Documents`, so it is read back from the same file by `AcoActivity`.
        app.contentResolver.openOutputStream(uri)!!.use { it.write("hello, this is not a swatch file".toByteArray()) }
        val aco = openAco(uri)
        assertEquals("notes.txt", aco.supportActionBar!!.title)
        assertEquals(0, aco.findViewById<RecyclerView>(R.id.color_samples).adapter!!.itemCount)
        aco.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(aco).nextStartedActivity.component!!.className)
    }

    /**
     * An image palette's picture is stored under "palettePreview_" plus the palette id before the
     * preview opens. The shared image shows that picture at the top and the colours below it.
     */
    @Test
    fun anImagePaletteIsSharedWithItsStoredPictureAboveAllItsColours() {
        val id = UUID.randomUUID()
        val photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }
        app.getInstance<MediaService>("mediaService").saveMedia(photo, "palettePreview_$id")
        val picture = sharedPicture(preview(PaletteType.IMAGE, id))
        // 20 pixels down is inside the stored yellow picture.
        assertEquals(Color.YELLOW, picture.getPixel(picture.width / 2, 20))
        // 12 pixels above the bottom is the last colour, blue, showing that every colour is drawn
        // below the picture.
        assertEquals(Color.BLUE, picture.getPixel(picture.width / 2, picture.height - 12))
    }
}
