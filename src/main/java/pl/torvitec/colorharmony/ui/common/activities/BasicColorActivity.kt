/*
 * Base activity for palette-editing screens. It reads launch extras into shared state and sets up
 * a horizontal strip of color samples whose adapter the subclass creates. It also routes the save,
 * ACO export and share actions through a storage-permission check and analytics logging.
 * Subclasses supply the views, the current palette and the adapter. setupColorSamples must run
 * before setupView or setColors, which cast the adapter and use the lateinit layout manager. The
 * color mode survives recreation through the saved-state bundle only when a chooser view exists.
 */
package pl.torvitec.colorharmony.ui.common.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.io.Serializable
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.random.Random
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.helpers.RalColorHelper
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.utils.UiUtils
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils

@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate")
abstract class BasicColorActivity : BasicActivity(), ShareBottomSheet.Actions {
  /**
   * Collaborators obtained through the core Delegates helper; getRandomColor uses the factory, RAL
   * helper and random source, and syncData uses the sync service.
   */
  protected val colorFactory by Delegates.instances<ColorFactory>()
  protected val ralColorHelper by Delegates.instances<RalColorHelper>()
  protected val random by Delegates.instances<Random>()
  protected val syncService by Delegates.instances<SyncService>()

  /**
   * Null until setupColorSamples assigns them; the layout manager below is lateinit and throws if
   * read before that call.
   */
  protected var colorSamples: RecyclerView? = null
  protected var colorSamplesAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
  protected lateinit var colorSamplesLayoutManager: RecyclerView.LayoutManager

  /**
   * Filled from intent extras in onCreate; each stays at its default when its extra is absent.
   */
  protected var favourites = false
  protected var collectionId: UUID? = null
  protected var paletteId: UUID? = null
  protected var editedPalette: Palette? = null
  protected var mode: Mode? = null
  protected var color: Int? = null

  /**
   * Request code passed to requestPermission and matched in onRequestPermissionsResult to retry
   * the save.
   */
  protected val SAVE_PICTURE_REQ: Int = 1

  abstract val colorSamplesView: RecyclerView
  abstract val colorChooserView: ColorChooserView?
  abstract val mainConstraintView: ConstraintLayout
  abstract val paletteNameView: EditText
  abstract val currentPalette: PaletteDto

  /**
   * The cast throws if the adapter is null or is not an edit adapter, so setupColorSamples must
   * have installed one.
   */
  protected open val colorSamplesEditAdapter: ColorSamplePaletteEditAdapter
    get() = colorSamplesAdapter as ColorSamplePaletteEditAdapter

  /**
   * Passed to exportImage; null unless a subclass supplies a picture.
   */
  protected open val image: Bitmap? get() = null

  /**
   * Sent as screen_name with every analytics event below.
   */
  protected open val screenName: String get() = ""

  abstract fun isPaletteChanged(): Boolean

  abstract fun setupColorChooserListeners()

  abstract fun initRandomPalette()

  abstract fun createColorSamplesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>?

  abstract fun setupEditedPalette()

  abstract fun savePalette()

  /**
   * Extras are read only when the intent carries any; a malformed collection_id or palette_id
   * string makes UUID.fromString throw.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    intent.extras?.let { extras ->
      favourites = extras.getBoolean("favourites", false)
      if (extras.containsKey("collection_id")) {
        collectionId = UUID.fromString(extras.getString("collection_id"))
      }
      if (extras.containsKey("palette_id")) {
        paletteId = UUID.fromString(extras.getString("palette_id"))
      }
      if (extras.containsKey("color")) {
        color = extras.getInt("color")
      }
      if (extras.containsKey("mode")) {
        mode = extras.getSerializable("mode") as Mode
      }
    }

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.elevation = 0F
    title = null
  }

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

  /**
   * Once permission is granted, the save is retried with an empty callback, so only the save and
   * its snackbar run.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (AndroidUtils.isPermissionGranted(grantResults)) {
      when (requestCode) {
        SAVE_PICTURE_REQ -> saveAsImage {}
      }
    }
  }

  /**
   * The strip is made 1.1 times the sample size tall, e.g. a 100 px sample gives roundToInt(110.0)
   * = 110 px.
   */
  protected fun setupColorSamples() {
    colorSamples = colorSamplesView
    colorSamplesAdapter = createColorSamplesAdapter()
    colorSamples?.adapter = colorSamplesAdapter
    colorSamples?.itemAnimator = ColorSamplesEditAnimator(this)
    colorSamplesLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    colorSamplesLayoutManager.isItemPrefetchEnabled = false
    colorSamples?.layoutManager = colorSamplesLayoutManager
    val params = colorSamples?.layoutParams
    params?.height = (ColorSampleUtil.getColorSampleSize(this) * 1.1).roundToInt()
    colorSamples?.layoutParams = params
  }

  /**
   * Builds a random color for the mode; any mode not listed falls through and returns the black
   * built first.
   */
  protected fun getRandomColor(mode: Mode): Color {
    var color = colorFactory.buildFromHex("#000000")
    when (mode) {
      Mode.RGB -> {
        // nextInt(256) gives each channel in 0..255.
        color = colorFactory.buildFromRgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
      }
      Mode.HSV -> {
        // Hue is 0..360 inclusive. nextFloat is in [0,1), so saturation lands in [0.2,1.0) and
        // value in [0.5,1.0); e.g. 0.9 % 0.8 + 0.2 = 0.3 and 0.7 % 0.5 + 0.5 = 0.7.
        color = colorFactory.buildFromHsv(random.nextInt(361).toFloat(), (random.nextFloat() % 0.8F) + 0.2F, (random.nextFloat() % 0.5F) + 0.5F)
      }
      Mode.CMYK -> {
        // Cyan, magenta and yellow fall in [0,1); black is limited to [0,0.5).
        color = colorFactory.buildFromCmyk(random.nextDouble(), random.nextDouble(), random.nextDouble(), random.nextDouble() % 0.5)
      }
      Mode.RAL -> {
        // Picks an index from 0 to getQuantity() - 1.
        color = colorFactory.buildFromRal(random.nextInt(ralColorHelper.getQuantity()))
      }
      else -> {}
    }
    return color
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The mode is saved only when a chooser exists, and it is restored under the same condition,
    // so screens without one keep the mode from the intent.
    if (colorChooserView != null) {
      outState.putSerializable("mode", colorChooserView?.mode)
    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    if (savedInstanceState.containsKey("mode")) {
      if (colorChooserView != null) {
        mode = savedInstanceState.getSerializable("mode") as Mode
        colorChooserView?.mode = mode
      }
    }
  }

  protected open fun setupView(colors: List<Color>, mode: Mode) {
    setupView(colors, mode, null)
  }

  /**
   * The scroll flag is computed before selectItem changes selectedItem. It is true on the first
   * fill (empty list) or when nothing was selected and a non-negative position arrives. The 300 ms
   * delay gives the submitted list time to lay out; a null or negative position sets no scroll
   * target.
   */
  protected open fun setupView(colors: List<Color>, mode: Mode, selectedPosition: Int?, colorDetailsDisabled: Boolean = false) {
    val scrollToPosition = colorSamplesEditAdapter.currentList.size == 0 || (colorSamplesEditAdapter.selectedItem == -1 && (selectedPosition ?: -1) >= 0)
    if (selectedPosition != null) {
      colorSamplesEditAdapter.selectItem(selectedPosition)
    }
    setColors(colors, mode, colorDetailsDisabled)
    if (scrollToPosition) {
      colorSamples?.postDelayed({
        if (selectedPosition != null && selectedPosition >= 0) {
          val smoothScroller: RecyclerView.SmoothScroller = CenterSmoothScroller(this)
          smoothScroller.targetPosition = selectedPosition
          colorSamplesLayoutManager.startSmoothScroll(smoothScroller)
        }
      }, 300)
    }
  }

  /**
   * Converts colors to strings in list order: RAL mode submits each color's RAL hex, and every
   * other mode submits the color's own hex.
   */
  protected fun setColors(colors: List<Color>, mode: Mode, colorDetailsDisabled: Boolean) {
    when (mode) {
      Mode.RAL -> {
        val colorRals = MutableList(colors.size) { "" }
        colors.forEachIndexed { index, color ->
          colorRals[index] = color.ral.hex
        }
        colorSamplesEditAdapter.submitColorsList(colorRals, colorDetailsDisabled)
      }
      else -> {
        val colorHexes = MutableList(colors.size) { "" }
        colors.forEachIndexed { index, color ->
          colorHexes[index] = color.hex
        }
        colorSamplesEditAdapter.submitColorsList(colorHexes, colorDetailsDisabled)
      }
    }
  }

  protected open fun setupPaletteNameListener() {
    paletteNameView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the action bits of actionId are compared. Returning false lets the default Done
        // handling run after the keyboard is hidden.
        if ((actionId and EditorInfo.IME_MASK_ACTION) ==
                EditorInfo.IME_ACTION_DONE) {
          UiUtils.hideKeyboard(this@BasicColorActivity, true)
        }
        return false
      }
    })
  }

  protected fun logSaveAsImage() {
    val params = Bundle()
    params.putString("screen_name", screenName)
    analyticsService.logEvent("save_as_image", params)
  }

  /**
   * The algorithm is logged only when the palette has one; quantity is the color count as a
   * string, e.g. "5".
   */
  protected open fun logSavePaletteEvent(palette: Palette) {
    val params = Bundle()
    params.putString("screen_name", screenName)
    if (palette.algorithmEnum != null) {
      params.putString("algorithm", palette.algorithmEnum!!.name)
    }
    params.putString("mode", palette.modeEnum.name)
    params.putString("quantity", palette.colors.size.toString())
    analyticsService.logEvent("save", params)
  }

  protected fun logExportAcoEvent() {
    val params = Bundle()
    params.putString("screen_name", screenName)
    analyticsService.logEvent("export_aco", params)
  }

  protected fun logShareImageEvent() {
    val params = Bundle()
    params.putString("screen_name", screenName)
    analyticsService.logEvent("share_image", params)
  }

  protected fun logPickCameraColorEvent() {
    val params = Bundle()
    params.putString("screen_name", screenName)
    analyticsService.logEvent("pick_camera_color", params)
  }

  /**
   * From API 29 the export runs without asking for permission. Below that it runs only when
   * requestPermission returns true; otherwise onRequestPermissionsResult retries after a grant.
   * The event is logged when the export starts, while the snackbar and callback wait for the
   * resulting uri.
   */
  open fun saveAsImage(callback: ((uri: Uri) -> Unit)? = null) {
    if (Build.VERSION.SDK_INT >= 29 || AndroidUtils.requestPermission(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    SAVE_PICTURE_REQ, R.string.permission_storage_explanation)) {
      exportImage(this, currentPalette, image) { uri ->
        showSnackbar(getString(R.string.saved_as_image_confirmation), Snackbar.LENGTH_LONG)
        callback?.invoke(uri)
      }
      logSaveAsImage()
    }
  }

  open fun saveAco() {
    saveAcoFile(currentPalette)
    logExportAcoEvent()
  }

  /**
   * Sends the PNG uri to a chooser with read access granted to the receiving app; the chooser has
   * no title.
   */
  open fun shareImage(uri: Uri) {
    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.type = "image/png"
    startActivity(Intent.createChooser(intent, null))
    logShareImageEvent()
  }

  /**
   * ShareBottomSheet actions: the gallery action only saves, and the image share saves first, then
   * shares the uri the save returns.
   */
  override fun saveToGallery() = saveAsImage()

  override fun shareAco() = saveAco()

  override fun shareImage() = saveAsImage { shareImage(it) }

  protected fun showSnackbar(message: String, duration: Int) {
    Snackbar.make(mainConstraintView, message, duration).show()
  }

  /**
   * Opens the advanced screen with the current palette passed as a serializable extra.
   */
  protected open fun convertToAdvanced() {
    val intent = Intent(this, AdvancedActivity::class.java)
    intent.putExtra(AdvancedActivity.CURRENT_PALETTE, currentPalette as Serializable)
    startActivity(intent)
  }

  protected fun syncData() {
    syncService.syncData(this, null)
  }

}
