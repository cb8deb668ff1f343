/*
 * Starts the application under AppTestRunner and checks, in one pass, that its extensions load,
 * its named instances exist, the unique sync work is queued and a device id is stored. It then
 * launches the splash screen, checks that it starts both the first-run tutorial and the main
 * screen, and opens the main screen from the splash's own intent until its navigation bar shows.
 */
package pl.torvitec.colorharmony

import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.torvitec.colorharmony.ui.tutorials.FirstRunTutorialActivity

@RunWith(AppTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsWithItsExtensionsAndTheLauncherOpensTheMainScreenAndFirstRunTutorial() {
        val app = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
        // Extensions are matched by the simple class name of each loaded instance, and the loaded
        // list may hold more than these.
        val extensions = app.extensionManager.loadedExtensions.map { it.extensionInstance.javaClass.simpleName }
        for (name in listOf("FirebaseAnalyticsExtension", "AdmobExtension", "BillingExtension", "GooglePlayBillingExtension",
                "MediaExtension", "CommonsExtension", "AuthorizationExtension", "ApiCommonsExtension")) {
            assertTrue("$name in $extensions", name in extensions)
        }
        for (name in listOf("realm", "dataSource", "syncService", "purchaseListener", "synchronizationApi")) {
            assertNotNull(name, app.getInstance<Any>(name))
        }
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("syncData").get()
        // single() fails unless exactly one work item has that name.
        assertTrue(work.single().state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
        // The empty default makes a missing deviceId fail the prefix check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("deviceId", "")!!.startsWith("android "))

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Drains every intent the splash started, stopping at the first null.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        assertEquals(setOf(FirstRunTutorialActivity::class.java.name, MainActivity::class.java.name),
            started.map { it.component!!.className }.toSet())
        val main = Robolectric.buildActivity(MainActivity::class.java, started.first { it.component!!.className == MainActivity::class.java.name }).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<android.view.View>(R.id.nav_view).isShown)
    }
}
