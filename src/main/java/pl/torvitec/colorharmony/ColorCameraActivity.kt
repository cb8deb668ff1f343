/*
 * Samples colors from live camera frames, runs each through a color-harmony algorithm and shows
 * the resulting palette in a horizontal list, returning the last sampled color to the caller on
 * save. It plugs into BasicCameraActivity by handing it this screen's buttons, preview, analyzer
 * and display listener, while the card and sample views are left null. The algorithm and angle
 * come from the launching intent, and the list adapter the analyzer callback writes to is rebuilt
 * on each resume.
 */
package pl.torvitec.colorharmony

import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.helpers.ColorAlgorithmHelper
import pl.torvitec.colorharmony.databinding.ActivityColorCameraBinding
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.core.kotlin.Delegates

class ColorCameraActivity : BasicCameraActivity() {

    private val colorAlgorithmHelper: ColorAlgorithmHelper by Delegates.instances()
    private lateinit var colorBinding: ActivityColorCameraBinding
    private var angle: Int? = null
    private var algorithm: Algorithm = Algorithm.AUTOMATIC

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate because the overridden button and preview getters read
        // colorBinding, so it must exist before the base class can call them.
        colorBinding = ActivityColorCameraBinding.inflate(layoutInflater)

        super.onCreate(savedInstanceState)

        setContentView(colorBinding.root)


        // A missing extra falls back to AUTOMATIC.
        algorithm =
            (intent.getSerializableExtra("algorithm") ?: Algorithm.AUTOMATIC) as Algorithm

        // A missing extra gives 0, so angle is non-null after onCreate and the later fallback to 0
        // only matters before this line runs.
        angle = intent.getIntExtra("angle", 0)

        colorBinding.saveButton.setOnClickListener {
            saveColor()
        }
    }

    /**
     * Left empty because the whole layout comes from colorBinding, set as content in onCreate.
     */
    override fun setupBasicLayout() {

    }

    override val saveButton: FloatingActionButton
        get() = colorBinding.saveButton
    override val cancelButton: FloatingActionButton
        get() = colorBinding.cancelButton
    override val cameraPreview: PreviewView
        get() = colorBinding.cameraPreview

    override fun onResume() {
        super.onResume()
        // A new adapter is made on every resume, so the palette starts empty until the next frame
        // arrives.
        colorBinding.colorSamples.adapter =
            ColorSamplePaletteEditAdapter(this, 2, mode, false, false, false, null, null, null, null)
        colorBinding.colorSamples.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun getAnalyzer(): BasicCameraActivity.ColorAnalyzer {
        return ColorAnalyzer(this, colorFactory) { color ->
            colorBinding.colorSamples.post {
                this.color = color.toColor()
                val algorithmResult = colorAlgorithmHelper.applyAlgorithm(
                    algorithm,
                    color,
                    angle ?: 0
                )

                // In RAL mode each result is shown by its ral hex instead of its own hex.
                if (mode == Mode.RAL) {
                    (colorBinding.colorSamples.adapter as ColorSamplePaletteEditAdapter).submitColorsList(
                        algorithmResult.map { it.ral.hex }.toMutableList()
                    )
                } else {
                    (colorBinding.colorSamples.adapter as ColorSamplePaletteEditAdapter).submitColorsList(
                        algorithmResult.map { it.hex }.toMutableList()
                    )

                }

            }
        }
    }

    override fun getCardView(): MaterialCardView? {
        return null
    }

    override fun getColorSample(): ImageView? {
        return null
    }

    /**
     * Hands back the latest sampled color and colorPosition with RESULT_OK, then closes the
     * screen.
     */
    override fun saveColor() {
        val data = Intent().apply {
            putExtra("color", color)
            putExtra("color_position", colorPosition)

        }
        setResult(RESULT_OK, data)
        finish()
    }

    // Single listener instance, so the same object is registered and unregistered
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {

        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        // Only changes to this activity's display update the capture and analysis rotation,
        // keeping new frames oriented to the screen; with no root view nothing happens.
        override fun onDisplayChanged(displayId: Int) = findViewById<View>(android.R.id.content).rootView?.let { view ->

            if (displayId == this@ColorCameraActivity.displayId) {
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    override fun getDisplayListener(): DisplayManager.DisplayListener {
        return displayListener
    }
}
