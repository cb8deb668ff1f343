/*
 * Drives the older camera, manual camera and tutorial screens under Robolectric and checks what
 * each shows, starts and returns. Every screen is built through `declared`, which first looks the
 * class up in the manifest. After setup, the intents the screen started are read off its shadow,
 * and `startedTutorial` drains that queue and keeps the single tutorial among them. Whether the
 * first-install or the update tutorial appears depends on the shared preferences present when the
 * core starts, so the update test writes them before building its screen. `tearDown` calls
 * `Torvitec.destroy()` after each test, because both camera tests assert on flags of
 * `Torvitec.getDefault()`.
 */
package pl.torvitec.colorharmony.older

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.CameraActivity
import pl.torvitec.colorharmony.CameraManualActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.TutorialActivity
import pl.torvitec.colorharmony.Update39TutorialActivity
import pl.torvitec.colorharmony.Update48TutorialActivity
import pl.torvitec.colorharmony.Update59TutorialActivity
import pl.torvitec.colorharmony.Update61TutorialActivity
import pl.torvitec.colorharmony.Update69TutorialActivity
import pl.torvitec.colorharmony.views.CameraView
import pl.torvitec.core.Torvitec
import pl.torvitec.colors.enumerations.Algorithm

@RunWith(AppTestRunner::class)
class OlderScreensTest {

    /**
     * This is a getter, not a stored value, so each test reads the application Robolectric created
     * for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Torvitec.destroy()

    /**
     * Runs everything queued on the main looper. `pageThrough` calls it after setup and after each
     * click so page changes and `finish` settle before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Declared in the manifest, or this throws. */
    private fun <T : Activity> declared(type: Class<T>) = type.also { app.packageManager.getActivityInfo(ComponentName(app, it), 0) }

    /** The older core's handler starts its tutorial beside what the app starts on a first screen. */
    private fun startedTutorial(from: Activity) = generateSequence { shadowOf(from).nextStartedActivity }
        .single { it.component!!.className.startsWith("pl.torvitec.colorharmony.Update") || it.component!!.className == TutorialActivity::class.java.name }

    /**
     * Counts every logged "pick_camera_color" event whose "screen_name" equals `screen`. The tests
     * compare the count before and after a click, so events logged earlier in the same test cancel
     * out.
     */
    private fun savedColorEvents(screen: String) = FirebaseAnalytics.getInstance(app).loggedEvents
        .count { it.name == "pick_camera_color" && it.params.getString("screen_name") == screen }

    /**
     * Opens the camera screen for a triad at 120, then expects its swatches, its camera preview,
     * the first-install tutorial, and a saved result with one analytics event.
     */
    @Test
    fun cameraScreenOpensOnTheOlderCoreWhoseFirstStartOpensTheTutorial() {
        // The algorithm travels as the enum's ordinal, not its name.
        val intent = Intent(app, CameraActivity::class.java)
            .putExtra(CameraActivity.ALGORITHM, Algorithm.TRIAD.ordinal).putExtra(CameraActivity.ANGLE, 120)
        // `setup()` takes the activity through create, start and resume, so the views are inflated
        // and the screen counts as resumed.
        val camera = Robolectric.buildActivity(declared(CameraActivity::class.java), intent).setup().get()

        // All five swatch ids must resolve; a single missing view makes the count fall below 5.
        assertEquals(5, listOf(R.id.left2, R.id.left1, R.id.main, R.id.right1, R.id.right2).count { camera.findViewById<View>(it) != null })
        // The preview is added as the first child of the camera frame while the screen is resumed;
        // the update test shows pausing empties the frame again.
        assertTrue(camera.findViewById<FrameLayout>(R.id.camera).getChildAt(0) is CameraView)
        // the install handler of the older configuration ran on this first start of the older core
        assertTrue(Torvitec.getDefault().isFirstInstall)
        // `single` fails if no tutorial was started or if more than one was.
        val tutorial = startedTutorial(camera)
        assertEquals(TutorialActivity::class.java.name, tutorial.component!!.className)
        // Plain equality on the flags, so any extra flag on the tutorial intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, tutorial.flags)

        // The count is taken just before the click, so only the save itself must add the one
        // event.
        val before = savedColorEvents("Camera")
        camera.findViewById<View>(R.id.save_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertTrue(camera.isFinishing)
        assertEquals(before + 1, savedColorEvents("Camera"))
    }

    /**
     * Presets an earlier install at version 50, then checks the manual camera screen. It expects
     * the update tutorial, removal of the preview on pause, and a result echoing the colour and
     * position it was given.
     */
    @Test
    fun manualCameraScreenReturnsTheColorAndAnUpdateOpensTheTutorialOfTheOldestSkippedVersion() {
        // the older app was installed before, at version 50
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit()
            .putLong(Torvitec.PREFS_FIRST_INSTALL, 1L).putInt(Torvitec.PREFS_CURRENT_VERSION, 50).commit()
        // `0xFF336699` exceeds Int's range and so is a Long literal; `toInt()` keeps its low 32
        // bits, giving the negative ARGB int that the result is compared with.
        val intent = Intent(app, CameraManualActivity::class.java)
            .putExtra(CameraManualActivity.COLOR, 0xFF336699.toInt()).putExtra(CameraManualActivity.COLOR_POSITION, 3)
        // The controller is kept so the test can pause and resume this same instance later.
        val controller = Robolectric.buildActivity(declared(CameraManualActivity::class.java), intent).setup()
        val screen = controller.get()

        assertTrue(screen.findViewById<FrameLayout>(R.id.camera).getChildAt(0) is CameraView)
        assertTrue(Torvitec.getDefault().isUpdated)
        // The stored version 50 is past 48 but below 59, so the expected tutorial is
        // `Update59TutorialActivity`, not `Update48TutorialActivity` or the later 61 and 69.
        assertEquals(Update59TutorialActivity::class.java.name, startedTutorial(screen).component!!.className)

        // Pausing must take the camera preview out of its frame, which leaves 0 children.
        controller.pause()
        assertEquals(0, screen.findViewById<FrameLayout>(R.id.camera).childCount)
        // The screen is resumed again before saving, so the save runs on a resumed screen.
        controller.resume()
        val before = savedColorEvents("Manual camera")
        screen.findViewById<View>(R.id.save_button).performClick()
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(0xFF336699.toInt(), result.getIntExtra(CameraManualActivity.COLOR, 0))
        assertEquals(3, result.getIntExtra(CameraManualActivity.COLOR_POSITION, 0))
        assertEquals(before + 1, savedColorEvents("Manual camera"))
    }

    /**
     * Opens one tutorial and clicks its button once per expected title. Every page must show the
     * matching card title and button label, and the tutorial may finish only after the last click.
     */
    private fun pageThrough(type: Class<out Activity>, titles: List<Int>) {
        val tutorial = Robolectric.buildActivity(declared(type), Intent(app, type)).setup().get()
        idle()
        val pager = tutorial.findViewById<ViewPager2>(R.id.tutorialSlider)
        val button = tutorial.findViewById<Button>(R.id.button)
        // The failure message is the tutorial's simple name, so a wrong page count shows which
        // tutorial failed.
        assertEquals(type.simpleName, titles.size, pager.adapter!!.itemCount)
        titles.forEachIndexed { page, title ->
            assertEquals(page, pager.currentItem)
            // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, which
            // here is the position. The cast is needed because `type` is only known to be an
            // Activity.
            val card = (tutorial as FragmentActivity).supportFragmentManager.findFragmentByTag("f$page")!!.requireView()
            assertEquals(tutorial.getString(title), card.findViewById<TextView>(R.id.title).text.toString())
            val last = page == titles.size - 1
            // Every page but the last labels the button "next"; the last labels it "get started".
            assertEquals(tutorial.getString(if (last) R.string.get_started else R.string.next), button.text)
            button.performClick()
            idle()
            // Before the last page a click only turns the page. On the last page the click
            // finishes the tutorial, so `isFinishing` must equal `last`.
            assertEquals(last, tutorial.isFinishing)
        }
    }

    /**
     * Each tutorial ends on the remove-ads card. Later updates show shorter lists, down to
     * `Update69TutorialActivity`, whose only card is remove-ads, so its first and only click
     * already reads "get started" and closes it.
     */
    @Test
    fun olderTutorialsPageThroughTheirCardsToTheRemoveAdsCardAndClose() {
        val removeAds = R.string.tutorial_remove_ads_title
        pageThrough(TutorialActivity::class.java, listOf(R.string.tutorial_image_title, R.string.tutorial_manual_palette_title,
            R.string.tutorial_palette_preview_title, R.string.tutorial_color_details_title, R.string.tutorial_aco_title,
            R.string.tutorial_backup_title, removeAds))
        pageThrough(Update39TutorialActivity::class.java, listOf(R.string.tutorial_manual_palette_title,
            R.string.tutorial_color_details_title, R.string.tutorial_palette_preview_title, R.string.tutorial_new_icons_title,
            R.string.tutorial_new_create_edit_title, R.string.tutorial_image_update_title, removeAds))
        pageThrough(Update48TutorialActivity::class.java, listOf(R.string.tutorial_palette_preview_title,
            R.string.tutorial_new_icons_title, R.string.tutorial_new_create_edit_title, R.string.tutorial_add_new_color_title,
            R.string.tutorial_color_details_title, R.string.tutorial_image_update_title, removeAds))
        pageThrough(Update59TutorialActivity::class.java, listOf(R.string.tutorial_add_new_color_title,
            R.string.tutorial_color_details_title, R.string.tutorial_image_update_title, removeAds))
        pageThrough(Update61TutorialActivity::class.java, listOf(R.string.tutorial_image_update_title, removeAds))
        pageThrough(Update69TutorialActivity::class.java, listOf(removeAds))
    }
}
