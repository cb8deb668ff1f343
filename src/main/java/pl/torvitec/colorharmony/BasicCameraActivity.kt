/*
 * Extra keys shared with callers, and a camera screen that subclasses can reuse with their own
 * layout by overriding setupBasicLayout and the view getters. onCreate reads the extras and
 * registers a display listener. It then waits for the preview to attach before binding the
 * preview, capture and analysis use cases to the activity's lifecycle. Each analysed frame goes
 * through ColorAnalyzer to the callback from getAnalyzer, which stores the colour in `color` and
 * paints the sample views. saveColor returns whatever colour was stored last. The display listener
 * keeps the capture and analysis rotation in step with the preview's display.
 */
package pl.torvitec.colorharmony

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.databinding.ActivityBasicCameraBinding
import pl.torvitec.core.kotlin.Delegates

const val ALGORITHM = "algorithm"
const val ANGLE = "angle"
/**
 * Read in onCreate and sent back unchanged in the result, so the caller can tell which slot the
 * picked colour belongs to.
 */
const val COLOR_POSITION = "color_position"

/**
 * Picks one colour from the live camera picture: the colour under the centre of the preview is
 * shown while the camera runs, and saving hands it back with the "color_position" it was started
 * with. The caller asks for the camera permission before it starts this screen.
 */
open class BasicCameraActivity : AppCompatActivity() {

    protected val colorFactory: ColorFactory by Delegates.instances()

    private var binding: ActivityBasicCameraBinding? = null

    /**
     * ARGB value of the latest analysed frame; black until the first frame arrives, so saving
     * before then returns black.
     */
    var color: Int = android.graphics.Color.BLACK
    protected var colorPosition: Int = 0
    protected var mode: Mode = Mode.RGB

    /**
     * Stays -1 until the preview has a display; until then the rotation listener matches no
     * display.
     */
    @JvmField protected var displayId: Int = -1
    protected var imageCapture: ImageCapture? = null
    protected var imageAnalyzer: ImageAnalysis? = null

    /**
     * These getters dereference `binding`, so a subclass that overrides setupBasicLayout without
     * setting it must override all three of them.
     */
    open val saveButton: FloatingActionButton
        get() = binding!!.saveButton
    open val cancelButton: FloatingActionButton
        get() = binding!!.cancelButton
    open val cameraPreview: PreviewView
        get() = binding!!.cameraPreview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBasicLayout()

        colorPosition = intent.getIntExtra(COLOR_POSITION, 0)
        // A missing "mode" extra means RGB; a present one must be a Mode, or the cast throws.
        mode = (intent.getSerializableExtra("mode") ?: Mode.RGB) as Mode

        saveButton.setOnClickListener { saveColor() }
        cancelButton.setOnClickListener { finish() }

        (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).registerDisplayListener(getDisplayListener(), null)
        // Posting defers the work until the preview is attached, so its display and surface
        // provider can be used.
        cameraPreview.post {
            cameraPreview.display?.let { displayId = it.displayId }
            startCamera()
        }
    }

    override fun onDestroy() {
        (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(getDisplayListener())
        super.onDestroy()
    }

    /**
     * Sets the screen's own layout; a subclass with a layout of its own sets it instead.
     */
    open fun setupBasicLayout() {
        binding = ActivityBasicCameraBinding.inflate(layoutInflater).also { setContentView(it.root) }
    }

    private fun startCamera() {
        // Without a camera implementation (no camera on the device) getInstance throws at once.
        val providerFuture = try {
            ProcessCameraProvider.getInstance(this)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "The camera could not be started", e)
            return
        }
        // Runs on the main thread once the provider future completes; a failure while getting or
        // binding the provider is logged and leaves the preview blank.
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(cameraPreview.surfaceProvider) }
                imageCapture = ImageCapture.Builder().build()
                imageAnalyzer = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                    .also { it.setAnalyzer(ContextCompat.getMainExecutor(this), getAnalyzer()) }
                // Clearing earlier bindings first means a second start does not bind the same use
                // cases twice.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)
            } catch (e: Exception) {
                Log.e(TAG, "The camera could not be started", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Shows each colour the camera sees in the colour sample.
     */
    open fun getAnalyzer(): ColorAnalyzer {
        // runOnUiThread keeps the field and view updates on the main thread, whatever executor the
        // analyzer is set to run on.
        return ColorAnalyzer(this, colorFactory) { color ->
            runOnUiThread {
                this.color = color.toColor()
                // Both views are looked up null-safely, so a subclass layout may leave either one
                // out.
                getColorSample()?.setColorFilter(color.toColor())
                getCardView()?.setCardBackgroundColor(color.toColor())
            }
        }
    }

    open fun getCardView(): MaterialCardView? = binding?.cardview

    open fun getColorSample(): ImageView? = binding?.colorSample

    /**
     * Hands the colour and its position back to the caller as RESULT_OK.
     */
    open fun saveColor() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("color", color)
            putExtra(COLOR_POSITION, colorPosition)
        })
        finish()
    }

    private val rotationListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            // Changes on other displays are ignored; only the preview's own display updates the
            // target rotations.
            if (displayId == this@BasicCameraActivity.displayId) {
                cameraPreview.display?.let {
                    imageCapture?.targetRotation = it.rotation
                    imageAnalyzer?.targetRotation = it.rotation
                }
            }
        }
    }

    open fun getDisplayListener(): DisplayManager.DisplayListener = rotationListener

    /**
     * Reads the colour at the centre of each camera frame (YUV_420_888) and passes it on.
     */
    class ColorAnalyzer(
        private val activity: Activity,
        private val colorFactory: ColorFactory,
        private val listener: (Color) -> Unit
    ) : ImageAnalysis.Analyzer {

        override fun analyze(image: ImageProxy) {
            try {
                // Samples a single centre pixel: in a 640×480 frame it is luma (320, 240), and the
                // half-resolution chroma planes give (160, 120).
                val x = image.width / 2
                val y = image.height / 2
                val yPlane = image.planes[0]
                val uPlane = image.planes[1]
                val vPlane = image.planes[2]
                // Masking with 0xFF turns the signed byte into 0..255, with the offset built from
                // the plane's row and pixel strides.
                val luma = yPlane.buffer.get(y * yPlane.rowStride + x * yPlane.pixelStride).toInt() and 0xFF
                val chromaOffset = (y / 2) * uPlane.rowStride + (x / 2) * uPlane.pixelStride
                // Subtracting 128 centres chroma on zero, so neutral grey has u = v = 0.
                val u = (uPlane.buffer.get(chromaOffset).toInt() and 0xFF) - 128
                val v = (vPlane.buffer.get((y / 2) * vPlane.rowStride + (x / 2) * vPlane.pixelStride).toInt() and 0xFF) - 128
                // These are the full-range BT.601 YUV-to-RGB equations, clamped to 0..255: luma
                // 100 with u = v = 0 gives (100, 100, 100).
                val r = (luma + 1.402 * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.344136 * u - 0.714136 * v).toInt().coerceIn(0, 255)
                val b = (luma + 1.772 * u).toInt().coerceIn(0, 255)
                listener(colorFactory.buildFromRgb(r, g, b))
            } finally {
                // The frame is closed even when reading fails; CameraX sends no further frames
                // while one is still open.
                image.close()
            }
        }
    }

    companion object {
        const val TAG = "BasicCameraActivity"
    }
}
