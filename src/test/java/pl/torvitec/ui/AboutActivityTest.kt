/*
 * A single Robolectric test: after Torvitec starts with CoreUiExtension, AboutActivity is taken
 * through setup(), Robolectric's create, start and resume sequence. Its app_version view must then
 * show the package's version name.
 */
package pl.torvitec.ui

import android.app.Application
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.torvitec.R
import pl.torvitec.core.BaseConfigurationBuilder
import pl.torvitec.core.Torvitec
import pl.torvitec.ui.activities.AboutActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutActivityTest {

    @After
    fun tearDown() = Torvitec.destroy()

    @Test
    fun aboutScreenOpensAndShowsTheVersion() {
        Torvitec.create(
            RuntimeEnvironment.getApplication(),
            BaseConfigurationBuilder().testMode().loadExtension(CoreUiExtension::class.java).build()
        )

        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // The package version is checked first, so a wrong version fails here rather than as a
        // mismatch with the view's text.
        assertEquals("3.0.0", versionName)
        assertEquals(versionName, (activity.findViewById<android.view.View>(R.id.app_version) as TextView).text.toString())
    }
}
