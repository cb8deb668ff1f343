/*
 * Robolectric tests that start Torvitec from a test-mode configuration and check what its context
 * manager then serves. They cover which extensions a configuration loads, an @Instance class found
 * by its type, the built-in instances that survive a rebuild, and the release of huge saved values
 * when a screen finishes. Each test calls Torvitec.create itself, and tearDown calls
 * Torvitec.destroy after every test, so no test sees the Torvitec the one before made. All tests
 * but the first start through start(), which turns the automatic extension load off.
 */
package pl.torvitec.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.torvitec.core.annotations.Instance
import pl.torvitec.core.managers.ContextManager
import pl.torvitec.core.ui.annotations.SaveState
import pl.torvitec.core.ui.enhancers.impl.SaveStateActivityEnhancer
import pl.torvitec.core.ui.helpers.activity.state.SaveStateHelper
import pl.torvitec.database.DatabaseConfigurationBuilder
import pl.torvitec.database.services.impl.LocalModelService
import pl.torvitec.databasetools.DatabaseToolsExtension
import pl.torvitec.databasetools.services.impl.XMLExportService
import pl.torvitec.emails.EmailsExtension
import pl.torvitec.emails.services.impl.DefaultEmailService
import pl.torvitec.ui.helpers.AboutUiHelper

@Instance
class Wrench

class SketchActivity : Activity() {
    /**
     * The field: target puts the annotation on the backing field of picture rather than on the
     * Kotlin property; huge marks a value whose id, not the value itself, the last test reads back
     * from the Bundle.
     */
    @field:SaveState(huge = true)
    var picture: Any? = ByteArray(1)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TorvitecExtensionsTest {

    @After
    fun tearDown() = Torvitec.destroy()

    @Test
    fun createLoadsTheNamedExtensionsWithTheRequiredOnesAndTheirContexts() {
        val configuration = BaseConfigurationBuilder().testMode()
            .add(DatabaseConfigurationBuilder.database().databaseName("notes"))
            .loadExtension(DatabaseToolsExtension::class.java)
            .loadExtension(EmailsExtension::class.java)
            .build()

        val torvitec = Torvitec.create(RuntimeEnvironment.getApplication(), configuration)

        // Only the tools and emails extensions are named, so Torvitec Database and Torvitec Core
        // UI are expected to come in as the ones they require; comparing sets ignores load order.
        assertEquals(
            setOf("Torvitec Database", "Torvitec Database Tools", "Torvitec Core UI", "Torvitec Emails"),
            torvitec.loadedExtensions.map { it.name }.toSet()
        )
        val context = torvitec.contextManager
        assertTrue(context.getInstance("modelService") is LocalModelService)
        assertTrue(context.getInstance("xmlExportService") is XMLExportService)
        assertTrue(context.getInstance("emailService") is DefaultEmailService)
        assertTrue(context.getInstance("aboutUiHelper") is AboutUiHelper)
        // the database defaults fill in what the application did not set, and keep what it did
        assertEquals("notes", torvitec.configuration.getString("database.name"))
        assertEquals(1, torvitec.configuration.getInteger("database.version"))
    }

    // a start without extensions: their scan needs a device class loader
    private fun start() = Torvitec.create(RuntimeEnvironment.getApplication(),
        BaseConfigurationBuilder().testMode().set("extensions.load.automatic", false).build())

    @Test
    fun anAnnotatedClassIsFoundByTypeOnItsFirstLookup() {
        val torvitec = start()
        // Set after create and before the first lookup, so the test expects the scan to run when a
        // type is first asked for.
        torvitec.configuration.setBoolean(ContextManager.CONFIG_AUTO_SCAN_INSTANCES, true)
        val context = torvitec.contextManager

        // The type and the class name with a lowercase first letter must give the same object, so
        // the scan registers one shared instance.
        assertSame(context.getInstance(Wrench::class.java), context.getInstance("wrench"))
    }

    @Test
    fun rebuildingInstancesKeepsTheBuiltInOnes() {
        val torvitec = start()
        val context = torvitec.contextManager.rebuildInstances()

        assertSame(torvitec, context.getInstance("torvitec"))
        assertTrue(context.getInstance("saveStateHelper") is SaveStateHelper)
    }

    @Test
    fun aFinishedScreenKeepsNoneOfItsSavedHugeValues() {
        val context = start().contextManager
        val enhancer = context.getInstance("saveStateActivityEnhancer") as SaveStateActivityEnhancer
        val sketch = Robolectric.buildActivity(SketchActivity::class.java).setup().get()

        // saved each time the screen goes to the background, then closed without a restore
        val ids = List(2) { Bundle().also { enhancer.onSaveInstanceState(sketch, it) }.getString("picture")!! }
        // finish() comes before onDestroy so that the activity counts as finishing, the
        // closed-without-restore case, when the enhancer is told it is destroyed.
        sketch.finish()
        enhancer.onDestroy(sketch)

        // Every id must now fail to resolve; the id is the assertion message, so a failure names
        // the value still held.
        ids.forEach { id -> assertTrue(id, runCatching { context.getInstance(id) }.isFailure) }
    }
}
