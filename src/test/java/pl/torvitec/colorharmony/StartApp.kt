package pl.torvitec.colorharmony

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import local.server.BillingServer
import local.server.OpenIdServer
import local.server.SyncServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The start command (see the README): starts the stand-in servers, then the program as Android does
 * (the manifest's Application, the launcher, and each screen a screen starts), and saves a picture of
 * each screen it reaches in target/screens/. Not a test: surefire runs it only when asked by name.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {

    @Test
    fun start() {
        val openId = OpenIdServer()
        val issuer = openId.start()
        val sync = SyncServer(openId)
        val billing = BillingServer(openId)
        val apiBaseUrl = sync.start(billing)
        // The app reads its settings while it starts, so its default preferences are written first.
        presetPreferences("openIdIssuer" to issuer, "apiBaseUrl" to apiBaseUrl)
        val app = RuntimeEnvironment.getApplication()
        println("openIdIssuer=$issuer apiBaseUrl=$apiBaseUrl")
        check(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("apiBaseUrl", null) == apiBaseUrl)

        val screens = File("target/screens").apply { mkdirs() }
        val queue = ArrayDeque(listOf(Intent(Intent.ACTION_MAIN).setClassName(app, SplashScreenActivity::class.java.name)))
        var count = 0
        while (queue.isNotEmpty() && count < 20) {
            val intent = queue.removeFirst()
            val activityClass = Class.forName(intent.component?.className ?: continue)
            if (!Activity::class.java.isAssignableFrom(activityClass)) continue
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(activityClass as Class<Activity>, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            val root = activity.window.decorView
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(screens, "%02d_%s.png".format(++count, activityClass.simpleName)).outputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
            println("reached ${activityClass.simpleName}")
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { queue.addLast(it) }
        }
        sync.stop()
        openId.stop()
    }
}
