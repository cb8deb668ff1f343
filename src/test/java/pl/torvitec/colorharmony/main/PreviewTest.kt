/*
 * Covers the palette preview screen that a tap on a main-list row opens. It checks the colours it
 * shows, its toolbar menu (favourite, edit, share), the paywall for editing ADVANCED palettes
 * while unpaid, and the details card a long press on a colour shows. Palettes are stored and the
 * main screen is opened with the helpers from MainScreenTest. The preview is built from the intent
 * the tap started, so it gets the same extras the app passes.
 */
package pl.torvitec.colorharmony.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import java.util.UUID

@RunWith(AppTestRunner::class)
class PreviewTest {

    @Before
    fun emptyStore() = clear()

    /** Taps the palette in the main list and opens the preview the tap started. */
    private fun openPreview(name: String): PreviewActivity {
        val main = openMain()
        row(main, name).performClick(); idle()
        // Building the preview from the intent the main screen recorded means its palette_id extra
        // comes from the app itself.
        return Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .also { idle() }
    }

    /**
     * The preview's toolbar is the AppCompat action bar, so it is found by AppCompat's action_bar
     * id.
     */
    private fun menu(preview: PreviewActivity) = preview.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    /**
     * Only the colour rows that are laid out now are returned, in list order.
     */
    private fun colourRows(preview: PreviewActivity) = preview.findViewById<RecyclerView>(R.id.color_samples)
        .let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    @Test
    fun tapOpensThePreviewOfItsColoursWhoseMenuFavouritesEditsAndShares() {
        // The destructuring keeps only the id that store returns for Sea.
        val (sea) = store("Sea", colors = listOf("#3F51B5", "#00FF00"))
        val preview = openPreview("Sea")
        assertEquals("Sea", preview.title.toString())
        assertEquals(listOf("#3F51B5", "#00FF00"), colourRows(preview).map { it.findViewById<TextView>(R.id.hex_value).text.toString() })

        val menu = menu(preview)
        // At first only "add to favourite" is shown; after it is used the items swap, so only
        // "remove from favourites" is visible.
        assertFalse(menu.findItem(R.id.action_remove_from_favourites).isVisible)
        preview.onOptionsItemSelected(menu.findItem(R.id.action_add_to_favourite))
        assertTrue(dataSource.getPaletteForId(sea)!!.favourite)
        assertTrue(menu.findItem(R.id.action_remove_from_favourites).isVisible && !menu.findItem(R.id.action_add_to_favourite).isVisible)

        preview.onOptionsItemSelected(menu.findItem(R.id.action_edit))
        started(preview).let {
            assertEquals(ColorActivity::class.java.name, it.component!!.className)
            // The editor gets the palette's UUID as a string under palette_id.
            assertEquals(sea.toString(), it.getStringExtra("palette_id"))
        }
        preview.onOptionsItemSelected(menu.findItem(R.id.action_share)); idle()
        // Share shows a bottom sheet added under the tag ShareBottomSheet.
        assertTrue(preview.supportFragmentManager.findFragmentByTag("ShareBottomSheet")!!.isAdded)
    }

    @Test
    fun unpaidEditOfAnAdvancedPaletteOpensThePaywallAndAMissingPaletteClosesThePreview() {
        // An ADVANCED palette cannot be edited while unpaid, so Edit opens
        // SubscribePremiumActivity instead of an editor.
        store("Adv", type = PaletteType.ADVANCED)
        val preview = openPreview("Adv")
        preview.onOptionsItemSelected(menu(preview).findItem(R.id.action_edit))
        assertEquals(SubscribePremiumActivity::class.java.name, started(preview).component!!.className)

        val gone = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("palette_id", UUID.randomUUID().toString())).setup().get()
        idle()
        assertTrue(gone.isFinishing)
    }

    @Test
    fun longPressOnAColourShowsItsDetailsCardThatCopiesAndStartsAPalette() {
        store("Sea", colors = listOf("#3F51B5"))
        val preview = openPreview("Sea")
        colourRows(preview).single().findViewById<View>(R.id.color_sample_layout).performLongClick(); idle()
        val card = ShadowDialog.getLatestDialog()
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        assertEquals("#3F51B5", text(R.id.color_value))
        // #3F51B5 gives R 63, G 81, B 181. V = 181/255 = 71%, S = (181−63)/181 = 65%, H = 60·(4 +
        // (63−81)/118) ≈ 231°. For CMYK, K = 1 − 0.71 = 29%, C = 1 − 63/181 = 65%, M = 1 − 81/181
        // = 55% and Y = 0%.
        assertEquals(listOf("R: 63", "G: 81", "B: 181", "H: 231°", "S: 65%", "V: 71%", "C: 65%", "M: 55%", "Y: 0%", "K: 29%"),
            listOf(R.id.color_r, R.id.color_g, R.id.color_b, R.id.color_h, R.id.color_s, R.id.color_v,
                R.id.color_c, R.id.color_m, R.id.color_y, R.id.color_k).map(::text))
        // nearest RAL Classic colour by RGB distance: RAL 5023 (#42698C)
        assertEquals(listOf("RAL 5023", "Distant blue"), listOf(text(R.id.ral_code), text(R.id.ral_name)))

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        card.findViewById<View>(R.id.color_copy).performClick()
        // The copied text is the hex without its leading '#'.
        assertEquals("3F51B5", clipboard.primaryClip!!.getItemAt(0).text)
        card.findViewById<View>(R.id.create_palette_button).performClick(); idle()
        started(preview).let {
            assertEquals(ColorActivity::class.java.name, it.component!!.className)
            // The new palette starts from the colour as an ARGB int with full alpha, in RGB mode.
            assertEquals(0xFF3F51B5.toInt(), it.getIntExtra("color", 0))
            assertEquals(Mode.RGB, it.getSerializableExtra("mode"))
        }
        // Starting a palette from the card also dismisses the card.
        assertFalse(card.isShowing)
    }
}
