/*
 * Checks the tutorials the app opens: the first-run tutorial started from the main screen after
 * the splash, the guide opened from settings, and the premium tutorial shown after an update.
 * Robolectric activity controllers drive each flow: startNext reads the next intent an activity
 * started, checks its target class and builds that activity from it, and idle advances the main
 * looper by two seconds so pager and dialog work completes. The first-run tests also check
 * analytics consent, both the "analytics_consent" default preference and FirebaseAnalytics
 * collection, and the alert the main screen shows when the tutorial is left before the consent
 * page.
 */
package pl.torvitec.colorharmony.tutorials

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.ui.tutorials.FirstRunTutorialActivity
import pl.torvitec.colorharmony.ui.tutorials.GuideTutorialActivity
import pl.torvitec.colorharmony.ui.tutorials.PremiumTutorialActivity

@RunWith(AppTestRunner::class)
class TutorialsTest {

    /**
     * Getters, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val analytics get() = FirebaseAnalytics.getInstance(app)
    private val consentPref get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Two seconds of main looper time lets delayed tasks such as page changes and dialog posts
     * run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Asserts that the next intent the activity started targets `type`, then creates, starts and
     * resumes that activity from it.
     */
    private fun <T : Activity> startNext(from: Activity, type: Class<T>): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /** Splash (finishes in onCreate) → main screen, whose start opens the first-run tutorial. */
    private fun firstStart(): Pair<ActivityController<MainActivity>, ActivityController<FirstRunTutorialActivity>> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).create().get()
        val main = startNext(splash, MainActivity::class.java)
        // No consent alert is shown on the first start before the tutorial has run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Main is paused as it is while the tutorial covers it; close() resumes it later.
        main.pause()
        return main to startNext(main.get(), FirstRunTutorialActivity::class.java)
    }

    private fun clickNext(activity: Activity) {
        activity.findViewById<Button>(R.id.button).performClick()
        idle()
    }

    /**
     * Clicks the button pages − 1 times to reach the last page; with 7 pages that is 6 clicks,
     * ending on index 6, where the button reads "get started".
     */
    private fun pageToEnd(activity: Activity, pages: Int) {
        val pager = activity.findViewById<ViewPager2>(R.id.tutorialSlider)
        assertEquals(pages, pager.adapter!!.itemCount)
        repeat(pages - 1) { clickNext(activity) }
        assertEquals(pages - 1, pager.currentItem)
        assertEquals(activity.getString(R.string.get_started), activity.findViewById<Button>(R.id.button).text)
    }

    /**
     * On the last page the button finishes the tutorial; main is resumed only after the tutorial
     * is destroyed, and that is when the consent preference, analytics and alert are checked.
     */
    private fun close(tutorial: ActivityController<*>, main: ActivityController<MainActivity>) {
        clickNext(tutorial.get())
        assertTrue(tutorial.get().isFinishing)
        tutorial.pause().stop().destroy()
        main.resume()
        idle()
    }

    @Test
    fun firstStartTutorialPagedToTheEndWithConsentAcceptedTurnsCollectionOnAndShowsNoAlert() {
        val (main, tutorial) = firstStart()
        // Collection stays off until the tutorial has been closed.
        assertFalse(analytics.isAnalyticsCollectionEnabled)
        pageToEnd(tutorial.get(), 7)
        // The consent box on the last page starts checked.
        assertTrue(tutorial.get().findViewById<CheckBox>(R.id.consent).isChecked)
        close(tutorial, main)
        assertTrue(consentPref.getBoolean("analytics_consent", false))
        assertTrue(analytics.isAnalyticsCollectionEnabled)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun firstStartTutorialWithConsentUncheckedTurnsCollectionOff() {
        val (main, tutorial) = firstStart()
        pageToEnd(tutorial.get(), 7)
        // One click unchecks the box that starts checked.
        tutorial.get().findViewById<CheckBox>(R.id.consent).performClick()
        close(tutorial, main)
        assertFalse(consentPref.getBoolean("analytics_consent", true))
        assertFalse(analytics.isAnalyticsCollectionEnabled)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun consentUncheckedStaysOffAfterTheTutorialIsRecreated() {
        val (main, tutorial) = firstStart()
        pageToEnd(tutorial.get(), 7)
        tutorial.get().findViewById<CheckBox>(R.id.consent).performClick()
        // Recreating the tutorial after unchecking must not bring the box back to checked.
        tutorial.recreate()
        idle()
        close(tutorial, main)
        assertFalse(consentPref.getBoolean("analytics_consent", true))
        assertFalse(analytics.isAnalyticsCollectionEnabled)
    }

    @Test
    fun tutorialLeftBeforeTheConsentPageShowsTheAlertOnceOnTheMainScreen() {
        val (main, tutorial) = firstStart()
        // One page forward and then back leaves the tutorial before it reaches the consent page.
        clickNext(tutorial.get())
        tutorial.get().onBackPressedDispatcher.onBackPressed()
        tutorial.pause().stop().destroy()
        main.resume()
        idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(alert.isShowing)
        // Accepting in the alert turns collection on.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(analytics.isAnalyticsCollectionEnabled)
        // After the shadow's record of dialogs is cleared, the pause and resume below must not
        // show the alert again.
        ShadowAlertDialog.reset()
        main.pause().resume()
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun guideOpensFromSettingsAndShowsTheTutorialWithoutTheConsentPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drains every activity start so far, such as the first-run tutorial, so startNext then
        // sees only the settings activity.
        while (shadowOf(main).nextStartedActivity != null) Unit
        assertTrue(main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0))
        val settings = startNext(main, SettingsActivity::class.java).get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // Scrolling binds the tutorial row as a child of the list; rows are then matched by their
        // title text.
        fragment.scrollToPreference("tutorial")
        idle()
        val list = fragment.listView
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first {
            it.findViewById<TextView>(android.R.id.title)?.text == settings.getString(R.string.pref_tutorial_title)
        }
        row.performClick()
        val guide = startNext(settings, GuideTutorialActivity::class.java)
        pageToEnd(guide.get(), 6)
        // The guide has 6 pages and no consent view, and finishing it leaves the consent
        // preference unset.
        assertNull(guide.get().findViewById<View>(R.id.consent))
        clickNext(guide.get())
        assertTrue(guide.get().isFinishing)
        assertFalse(consentPref.contains("analytics_consent"))
    }

    @Test
    fun premiumTutorialOpensOnlyAfterAnUpdateFromBelow120AndHidesTheButtonOnThePaywallPage() {
        val app = app as pl.torvitec.colorharmony.ColorHarmonyApplication
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        while (shadowOf(main).nextStartedActivity != null) Unit
        // From 120 to 130 starts nothing, while from 119 to 130 opens the premium tutorial.
        app.handleLaunchActivityStartAfterUpdate(app, main, 120, 130)
        assertNull(shadowOf(main).nextStartedActivity)
        app.handleLaunchActivityStartAfterUpdate(app, main, 119, 130)
        val tutorial = startNext(main, PremiumTutorialActivity::class.java).get()
        val button = tutorial.findViewById<Button>(R.id.button)
        // After one click the button is still visible; after the second, on page index 2, it is
        // hidden.
        clickNext(tutorial)
        assertEquals(View.VISIBLE, button.visibility)
        clickNext(tutorial)
        val pager = tutorial.findViewById<ViewPager2>(R.id.tutorialSlider)
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, button.visibility)
        // Moving the pager back to page 1 shows the button again; returning to page 2, the skip
        // button finishes the tutorial.
        pager.currentItem = 1
        idle()
        assertEquals(View.VISIBLE, button.visibility)
        pager.currentItem = 2
        idle()
        tutorial.findViewById<View>(R.id.skip_button).performClick()
        assertTrue(tutorial.isFinishing)
    }
}
