/*
 * Robolectric tests that export saved Book models to XML with XMLExportService and read them back
 * with XMLImportService. One test imports into a freshly emptied database and the other into the
 * database the books came from. start() loads DatabaseToolsExtension and then adds Book to the
 * context's databaseModels set, which each test needs before it saves any books.
 */
package pl.torvitec.databasetools

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.torvitec.core.BaseConfigurationBuilder
import pl.torvitec.core.Torvitec
import pl.torvitec.database.DatabaseExtension
import pl.torvitec.database.models.Model
import pl.torvitec.database.services.ModelService
import pl.torvitec.databasetools.services.impl.XMLExportService
import pl.torvitec.databasetools.services.impl.XMLImportService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class Book : Model() {
    var title: String? = null
    var pages: Int = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XmlExportImportTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(): Torvitec {
        val torvitec = Torvitec.create(app, BaseConfigurationBuilder().testMode().loadExtension(DatabaseToolsExtension::class.java).build())
        @Suppress("UNCHECKED_CAST")
        (torvitec.contextManager.getInstance("databaseModels") as MutableSet<Class<*>>).add(Book::class.java)
        return torvitec
    }

    @After
    fun tearDown() = Torvitec.destroy()

    /** Saves two books and returns the XML export of the database. */
    private fun saveTwoBooksAndExport(models: ModelService): ByteArray {
        models.save(Book().apply { title = "Dune"; pages = 412 })
        models.save(Book().apply { title = "Emma"; pages = 474 })
        return ByteArrayOutputStream().also { XMLExportService.getInstance().export(it) }.toByteArray()
    }

    @Test
    fun exportedModelsImportedIntoAnEmptyDatabaseComeBack() {
        start()
        val models = DatabaseExtension.getInstance().modelService
        val xml = saveTwoBooksAndExport(models)

        Torvitec.destroy()
        // Deletes the database file torvitec.db between the two starts, so the second start begins
        // with no books, as the next assertion checks.
        app.deleteDatabase("torvitec.db")
        start()
        val emptyModels = DatabaseExtension.getInstance().modelService
        assertEquals(0, emptyModels.get(Book::class.java).size)

        // insert is expected to return 2, one for each exported book.
        assertEquals(2, XMLImportService.getInstance().insert(ByteArrayInputStream(xml)))
        assertEquals(
            listOf("Dune" to 412, "Emma" to 474),
            emptyModels.get(Book::class.java).map { it.title to it.pages }.sortedBy { it.first }
        )
    }

    @Test
    fun importingExportedModelsAgainWithoutCleanKeepsOneRowPerRecord() {
        start()
        val models = DatabaseExtension.getInstance().modelService
        val xml = saveTwoBooksAndExport(models)

        // The import goes into the same database, with nothing removed first; the check below
        // expects two rows, not four.
        XMLImportService.getInstance().insert(ByteArrayInputStream(xml))
        assertEquals(
            listOf("Dune" to 412, "Emma" to 474),
            models.get(Book::class.java).map { it.title to it.pages }.sortedBy { it.first }
        )
    }
}
