package pl.torvitec.core

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.torvitec.database.DatabaseConfigurationBuilder
import pl.torvitec.database.services.impl.LocalModelService
import pl.torvitec.databasetools.DatabaseToolsExtension
import pl.torvitec.databasetools.services.impl.XMLExportService
import pl.torvitec.emails.EmailsExtension
import pl.torvitec.emails.services.impl.DefaultEmailService
import pl.torvitec.ui.helpers.AboutUiHelper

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
}
