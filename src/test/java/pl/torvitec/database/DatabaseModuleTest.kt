/*
 * Robolectric tests of the database extension's ModelService and LocalModelManager on the Note
 * model. They cover saving, a conditional sorted query, update and removal, the unique and
 * not-null column checks, the order of two sort keys, and a query made while this thread holds a
 * write transaction open. setUp starts Torvitec with DatabaseExtension before each test, taking
 * the service from the extension's singleton and the manager from the context by name; tearDown
 * destroys Torvitec after each.
 */
package pl.torvitec.database

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.torvitec.core.BaseConfigurationBuilder
import pl.torvitec.core.Torvitec
import pl.torvitec.database.annotations.NotNull
import pl.torvitec.database.annotations.Unique
import pl.torvitec.database.exceptions.NotNullColumnException
import pl.torvitec.database.exceptions.UniqueColumnException
import pl.torvitec.database.managers.LocalModelManager
import pl.torvitec.database.misc.SQLiteConnection
import pl.torvitec.database.models.Model
import pl.torvitec.database.queries.Order
import pl.torvitec.database.services.ModelService

class Note : Model() {
    /**
     * title must refuse a second row with the same text and a null value, which the constraint
     * test relies on; priority has no constraint.
     */
    @field:Unique
    @field:NotNull
    var title: String? = null
    var priority: Int = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseModuleTest {

    private lateinit var models: ModelService
    private lateinit var manager: LocalModelManager

    @Before
    fun setUp() {
        val torvitec = Torvitec.create(
            RuntimeEnvironment.getApplication(),
            BaseConfigurationBuilder().testMode().loadExtension(DatabaseExtension::class.java).build()
        )
        models = DatabaseExtension.getInstance().modelService
        manager = torvitec.contextManager.getInstance("localModelManager") as LocalModelManager
    }

    @After
    fun tearDown() = Torvitec.destroy()

    private fun note(title: String?, priority: Int = 0) = Note().apply { this.title = title; this.priority = priority }

    @Test
    fun modelIsSavedQueriedWithConditionAndSortUpdatedAndDeleted() {
        listOf(note("milk", 1), note("bread", 5), note("eggs", 3)).forEach { models.save(it) }

        // Of priorities 1, 5 and 3, only bread (5) and eggs (3) pass greaterThan(2), and DESC puts
        // bread first.
        val urgent = manager.get(Note::class.java).where("priority").greaterThan(2).sort("priority", Order.DESC).toList()
        assertEquals(listOf("bread", "eggs"), urgent.map { it.title })

        val bread = urgent.first()
        bread.priority = 0
        models.save(bread)
        // Saving a model that already has an id must update its row: the read by id gives 0, and
        // the count stays 3, not 4.
        assertEquals(0, models.get(Note::class.java, bread.id).priority)
        assertEquals(3, models.get(Note::class.java).size)

        models.remove(bread)
        // Sorted here so the test does not depend on the order that get returns.
        assertEquals(listOf("eggs", "milk"), models.get(Note::class.java).map { it.title }.sortedBy { it })
    }

    @Test
    fun uniqueAndNotNullColumnsRefuseBadData() {
        models.save(note("milk"))

        val duplicate = runCatching { models.save(note("milk")) }.exceptionOrNull()
        // The duplicate title must throw UniqueColumnException itself, while the null title may
        // arrive wrapped, so its whole cause chain is searched.
        assertTrue("$duplicate", duplicate is UniqueColumnException)
        val untitled = runCatching { models.save(note(null)) }.exceptionOrNull()
        assertTrue("$untitled", generateSequence(untitled) { it.cause }.any { it is NotNullColumnException })
        // Neither failed save may leave a row behind.
        assertEquals(listOf("milk"), models.get(Note::class.java).map { it.title })
    }

    @Test
    fun sortOnTwoKeysKeepsTheGivenPriority() {
        listOf(note("bread", 1), note("apples", 2), note("milk", 1)).forEach { models.save(it) }

        val byPriority = manager.get(Note::class.java).sort("priority", Order.ASC).sort("title", Order.ASC).toList()
        // The first sort call is the main key: bread and milk share priority 1 and are then
        // ordered by title, with apples (2) last.
        assertEquals(listOf("bread", "milk", "apples"), byPriority.map { it.title })
        val byTitle = manager.get(Note::class.java).sort("title", Order.ASC).sort("priority", Order.ASC).toList()
        // With title first, the priority key never decides the order, since no two titles are
        // equal.
        assertEquals(listOf("apples", "bread", "milk"), byTitle.map { it.title })
    }

    @Test(timeout = 20000)
    fun queryInsideOwnTransactionDoesNotWaitForIt() {
        models.save(note("milk"))

        val db = SQLiteConnection.getInstance().writableDatabase
        // The transaction is opened on this thread before the query, and the query must not block
        // waiting for it to end.
        db.beginTransaction()
        try {
            // Robolectric's timeout only interrupts this thread, and a swallowed interrupt lets a
            // stuck query return late, so the time taken is checked as well.
            val started = System.nanoTime()
            assertEquals(listOf("milk"), models.get(Note::class.java).map { it.title })
            val millis = (System.nanoTime() - started) / 1_000_000
            assertTrue("query took $millis ms", millis < 5000)
        } finally {
            // Ending without setTransactionSuccessful makes SQLite roll back, which changes
            // nothing here; the finally block also ends the transaction when an assertion fails.
            db.endTransaction()
        }
    }
}
