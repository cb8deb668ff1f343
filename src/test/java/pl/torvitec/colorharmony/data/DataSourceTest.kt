/*
 * Exercises DataSource over a RealmWrapper built on the Robolectric application, as one flow whose
 * steps depend on each other through the shared store. Two palettes are added and read back, and
 * one is made favourite while the favourites LiveData is observed. A collection of both is stored,
 * then removing a palette is checked against the list, the collection and the other palette's
 * favourite flag.
 */
package pl.torvitec.colorharmony.data

import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataSourceTest {

    /**
     * Each call gets a random id, so palettes stay distinct; every one starts with one red colour,
     * not favourite, in RGB mode and of MANUAL type.
     */
    private fun palette(name: String) = Palette(UUID.randomUUID(), name,
        listOf(NamedColorDatabaseObj("#FF0000", "red")), false, Mode.RGB, PaletteType.MANUAL)

    @Test
    fun palettesAndCollectionsAreStoredQueriedAndObserved() {
        val dataSource = DataSource(RealmWrapper(RuntimeEnvironment.getApplication()))
        val sea = palette("Sea")
        val autumn = palette("Autumn")
        dataSource.addPalette(sea)
        dataSource.addPalette(autumn)
        assertEquals("Sea", dataSource.getPaletteForId(sea.id)!!.name)
        assertEquals("#FF0000", dataSource.getPaletteForId(sea.id)!!.colors[0]!!.color)

        val favourites = dataSource.favouritePalettesLiveData
        var seen: List<Palette>? = null
        favourites.observeForever(Observer { seen = it })
        dataSource.togglePaletteFavourite(sea.id)
        // The favourites update arrives through the main looper, so the looper is run before seen
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Sea"), seen!!.map { it.name })
        // The list is expected as Autumn then Sea, although Sea was added first.
        assertEquals(listOf("Autumn", "Sea"), dataSource.getPaletteList()!!.map { it.name })

        dataSource.addCollection(Collection(UUID.randomUUID(), listOf(sea, autumn), "Both"))
        val both = dataSource.getCollectionsList()!!.single()
        assertEquals(setOf("Sea", "Autumn"), both.palettes.map { it.name }.toSet())

        // Removing a palette is expected to drop it from the collection too, while Sea keeps the
        // favourite set earlier.
        dataSource.removePalette(autumn.id)
        assertNull(dataSource.getPaletteForId(autumn.id))
        assertEquals(listOf("Sea"), dataSource.getPaletteList()!!.map { it.name })
        assertEquals(listOf("Sea"), dataSource.getCollectionForId(both.id)!!.palettes.map { it.name })
        assertTrue(dataSource.getPaletteForId(sea.id)!!.favourite)
    }
}
