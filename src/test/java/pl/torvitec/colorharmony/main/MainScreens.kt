package pl.torvitec.colorharmony.main

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette

/** The app as a user meets it: palettes stored through its DataSource, screens opened as it opens them. */
object MainScreens {
    val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    val dataSource get() = app.getInstance<DataSource>("dataSource")

    /** The Realm stand-in is static, so it outlives one test's Application: each test starts empty. */
    fun clear() = dataSource.run {
        removeCollections(getCollectionsList()!!.map { it.id })
        removePalettes(getPaletteList()!!.map { it.id })
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun store(vararg names: String, type: PaletteType = PaletteType.HARMONIC, mode: Mode = Mode.RGB,
              colors: List<String> = listOf("#3F51B5", "#00FF00")) = names.map {
        dataSource.addPalette(Palette(UUID.randomUUID(), it, colors.map { c -> NamedColorDatabaseObj(c, "c$c") }, false, mode, type))
    }

    /** The launcher (splash) starts MainActivity; that intent opens it. */
    fun openMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val intent = generateSequence { shadowOf(splash).nextStartedActivity }
            .first { it.component!!.className == MainActivity::class.java.name }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle(); lay(it) }
    }

    fun lay(activity: android.app.Activity) = activity.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    fun list(activity: android.app.Activity): RecyclerView = activity.findViewById(R.id.palettes_list)

    fun rows(activity: android.app.Activity) = list(activity).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        .filter { it.findViewById<TextView?>(R.id.palette_name) != null }

    fun names(activity: android.app.Activity) = rows(activity).map { it.findViewById<TextView>(R.id.palette_name).text.toString() }

    fun row(activity: android.app.Activity, name: String) = rows(activity).first { it.findViewById<TextView>(R.id.palette_name).text == name }

    /** A finger drag across a row by dx pixels, then the swipe's animations run. */
    fun swipe(activity: android.app.Activity, name: String, dx: Float) {
        val list = list(activity)
        val child = row(activity, name)
        val t = SystemClock.uptimeMillis()
        val y = child.top + child.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540f, y, 0))
        for (i in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 540f + dx * i / 10, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 540f + dx, y, 0))
        repeat(20) { idle(50); lay(activity) }
    }

    fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    const val YES = DialogInterface.BUTTON_POSITIVE
    const val NO = DialogInterface.BUTTON_NEGATIVE
}
