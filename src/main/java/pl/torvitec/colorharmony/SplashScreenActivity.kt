/*
 * Serves as a start-up screen with no layout: it applies the saved theme choice, defaulting to
 * System, then opens MainActivity and finishes itself, so back does not return here.
 */
package pl.torvitec.colorharmony

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import pl.torvitec.colorharmony.ui.common.activities.BasicActivity

class SplashScreenActivity : BasicActivity() {
    override fun getMainView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme()
        startMainActivity()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun setTheme() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Reads the same app_theme key that the settings theme list writes.
        val currentTheme = prefs.getString("app_theme", "System")
        currentTheme?.let {
            setAppTheme(it)
        }
    }
}
