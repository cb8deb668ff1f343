/*
 * A screen for building a harmonic palette from one base color: the color chooser sets the base,
 * and the selected algorithm with its own stored angle derives the other colors, shown as samples
 * that can be saved, shared or opened in the camera picker. Most state lives in ColorViewModel
 * live data (current color, algorithm, angle and a per-algorithm angle map). Observers and chooser
 * listeners call applyAlgorithm after every change. applyAlgorithm renders nothing until onResume
 * sets paletteCreated, after onResume has chosen a starting state once: from intent color and
 * mode, from an edited palette, or at random. Saving adds or updates a Palette, may attach it to a
 * collection, then syncs and finishes.
 */
package pl.torvitec.colorharmony

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmList
import java.io.Serializable
import java.util.UUID
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.colors.helpers.ColorAlgorithmHelper
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityColorBinding
import pl.torvitec.colorharmony.ui.color.AlgorithmSelection
import pl.torvitec.colorharmony.ui.color.ColorViewModel
import pl.torvitec.colorharmony.ui.color.ColorViewModelFactory
import pl.torvitec.colorharmony.ui.color.ModalBottomSheetColor
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.activities.BasicColorActivity
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils

const val COLOR = "color"
const val MODE = "mode"

class ColorActivity : BasicColorActivity(), TorvitecPurchaseUpdateListener {
    override val screenName get() = "Color"
    /**
     * Request code used both when asking for the camera permission and when matching the
     * permission result.
     */
    private val REQUEST_IMAGE_CAPTURE = 3
    /**
     * Bundle key recording whether the algorithm sheet was open when state was saved.
     */
    private val BOTTOM_SHEET_VISIBLE = "BOTTOM_SHEET_VISIBLE"

    private val colorAlgorithmHelper by Delegates.instances<ColorAlgorithmHelper>()
    private lateinit var binding: ActivityColorBinding
    private var modalBottomSheet: ModalBottomSheetColor? = null
    /**
     * Local copy of the selected algorithm, kept in step by setAlgorithm. applyAlgorithm,
     * savePalette and currentPalette read this rather than the view model.
     */
    private var algorithm = Algorithm.AUTOMATIC
    /**
     * Gate for applyAlgorithm. It stays false until the first onResume has picked a starting
     * state, so earlier observer and init calls do not render.
     */
    private var paletteCreated = false
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private val colorViewModel: ColorViewModel by viewModels { ColorViewModelFactory(this) }
    private var convertToAdvancedButton: MenuItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityColorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupColorChooserListeners()
        setupColorSamples()
        setupPaletteNameListener()

        binding.preferencesButton.setOnClickListener { showAlgorithmChooser() }

        modalBottomSheet =
            ModalBottomSheetColor.newInstance(colorViewModel)

        addObservers()

        binding.cameraButton.setOnClickListener {
            openCamera()
        }

        binding.randomButton.setOnClickListener { initRandomPalette() }
        binding.shareButton.setOnClickListener {
            // Shows a new share sheet only when no fragment with that tag is attached, so repeated
            // taps do not stack duplicate sheets.
            val shareBottomSheet = supportFragmentManager.fragments.findLast { it.tag == "ShareBottomSheet" }
            if (shareBottomSheet == null || !shareBottomSheet.isAdded) {
                ShareBottomSheet().showNow(supportFragmentManager, "ShareBottomSheet")
            }
        }

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                updateColorFromCamera(result.data)
            }
        }
    }

    override fun getMainView() = binding.mainView

    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription
    ) {
        when (subscriptionDetails.productId) {
            // Only the premium subscription affects the menu; convertToAdvancedButton is null
            // until the menu is created, so earlier updates are dropped.
            SettingsActivity.premiumSku -> convertToAdvancedButton?.setVisible(isActive)
        }
    }

    override fun onInAppProductPurchaseUpdate(
        isActive: Boolean,
        canPurchase: Boolean,
        purchaseDetails: InAppProductPurchase
    ) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The sheet's visibility is saved and the sheet is dismissed before state is written, so
        // the fragment manager does not restore it. onRestoreInstanceState reopens it from this
        // flag instead.
        val isVisible = modalBottomSheet?.isVisible ?: false
        outState.putBoolean(BOTTOM_SHEET_VISIBLE, isVisible)
        if (modalBottomSheet?.isVisible == true) {
            modalBottomSheet?.dismissAllowingStateLoss()
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.getBoolean(BOTTOM_SHEET_VISIBLE)) {
            openBottomSheet()
            updateAngleSlider()
        }
        // After recreation, reloads the palette being edited from its inherited paletteId.
        paletteId?.let { editedPalette = colorViewModel.getPaletteForId(it) }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // A starting state is chosen only when the view model holds no color yet; the view model
        // survives configuration changes. Intent color plus mode wins, then a random palette when
        // there is no palette id, else the edited palette. Their own applyAlgorithm calls do
        // nothing on the first resume, so the call after paletteCreated is set does the first
        // render.
        if (!paletteCreated && colorViewModel.currentColor.value == null) {
            if (mode != null && color != null) {
                initBasedOnIntent()
            } else if (paletteId == null) {
                initRandomPalette()
            } else {
                setupEditedPalette()
            }
        }
        paletteCreated = true
        applyAlgorithm()
    }

    override fun onDestroy() {
        paletteCreated = false
        super.onDestroy()
    }

    private fun initBasedOnIntent() {
        val pickedColor = colorFactory.buildFromColor(color!!)
        colorViewModel.currentColor.value = pickedColor
        binding.colorChooser.setColor(pickedColor, true)
        binding.colorChooser.setMode(mode!!)
        // nextInt(360 + 1) yields an angle from 0 to 360 inclusive.
        storeAngleForAlgorithm(random.nextInt(360 + 1))
        // nextInt(10) picks index 0 to 9 of Algorithm.values().
        setAlgorithm(Algorithm.values()[random.nextInt(10)], true)
        applyAlgorithm()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_color_menu, menu)
        convertToAdvancedButton = menu.findItem(R.id.action_convert_to_advanced)
        // Visible only while the premium subscription is active; onSubscriptionPurchaseUpdate
        // toggles it later.
        convertToAdvancedButton?.setVisible(billingService.isSubscriptionActive(SettingsActivity.premiumSku))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_save -> {
            savePalette()
            true
        }
        R.id.action_convert_to_advanced -> {
            convertToAdvanced()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun initRandomPalette() {
        val mode = binding.colorChooser.mode
        // The random base color is drawn in the chooser's current mode.
        val chosenColor = getRandomColor(mode)
        colorViewModel.currentColor.value = chosenColor
        storeAngleForAlgorithm(random.nextInt(360 + 1))
        setAlgorithm(Algorithm.values()[random.nextInt(10)], true)
        binding.colorChooser.setColor(chosenColor, true)
        applyAlgorithm()
    }

    override fun setupEditedPalette() {
        editedPalette = colorViewModel.getPaletteForId(paletteId!!)
        editedPalette?.also {
            // The base color is the palette's third entry (index 2), the same position passed to
            // the camera screen.
            colorViewModel.currentColor.value = colorFactory.buildFromHex(it.colors[2]?.color)
            binding.paletteName.setText(it.name)
            // The !! calls rely on the palette carrying an algorithm and an angle, which
            // savePalette always stores.
            setAlgorithm(it.algorithmEnum!!, true)
            storeAngleForAlgorithm(it.angle!!)
            // postValue delivers later, so the currentAngle observer stores the angle again and
            // re-renders after this block.
            colorViewModel.currentAngle.postValue(it.angle!!)
            updateAngleSlider()
            binding.colorChooser.setColor(colorFactory.buildFromHex(it.colors[2]?.color), true)
            binding.colorChooser.setMode(it.modeEnum)
            applyAlgorithm()
        } ?: run {
            initRandomPalette()
        }
    }

    override fun createColorSamplesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return ColorSamplePaletteEditAdapter(
            this, 2, binding.colorChooser.mode, false, false, false, null, null, null, null
        ) as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    /**
     * Builds a throwaway palette for sharing: it gets a fresh random id on each read and is never
     * marked favourite. Its angle comes from currentAngle, with 0 when unset, rather than from the
     * per-algorithm map that savePalette uses.
     */
    override val currentPalette: PaletteDto get() {
        val color = binding.colorChooser.color
        val angle = colorViewModel.currentAngle.value ?: 0
        val colors = colorAlgorithmHelper.applyAlgorithm(algorithm, color, angle)
        val colorHexes = colors.map { it.hex }
        val id = UUID.randomUUID()
        val paletteName = getPaletteName()
        val mode = binding.colorChooser.mode
        val namedColors = colorHexes.map { NamedColorDatabaseObj(it, "", null, mode) }
        val palette = Palette(id, paletteName, namedColors, false, mode, PaletteType.HARMONIC)
        return PaletteDto(palette)
    }

    override val mainConstraintView get() = binding.mainView

    private fun applyAlgorithm() {
        // Both !! calls throw if the angle map is unset or has no entry for the selected
        // algorithm.
        if (colorViewModel.currentColor.value != null && paletteCreated) {
            val originColor = colorViewModel.currentColor.value!!
            val angles = colorViewModel.angles.value!!
            val angle = angles[algorithm]!!
            val colors = colorAlgorithmHelper.applyAlgorithm(algorithm, originColor, angle)
            setupView(colors, binding.colorChooser.mode)
        }
    }

    private fun openBottomSheet() {
        val bottomSheet = modalBottomSheet!!
        // Showing a fragment that is already added would fail, so an open sheet is left as is.
        if (!bottomSheet.isAdded) {
            bottomSheet.showNow(supportFragmentManager, "ModalBottomSheetColor")
        }
    }

    /**
     * Observer calls pass false, so a value just delivered by currentAlgorithm is not posted back
     * to the view model.
     */
    private fun setAlgorithm(algorithm: Algorithm, reloadViewModel: Boolean) {
        this.algorithm = algorithm
        if (reloadViewModel)
            postAlgorithmToViewModel(algorithm)
        updateAngleSlider()
    }

    private fun updateAngleSlider() {
        // ANALOGOUS and TETRADIC move the slider to their stored angle, leaving it unchanged when
        // none is stored. Every other algorithm calls updateAngleSlider with the fixed arguments 0
        // and 4.
        when (algorithm) {
            Algorithm.ANALOGOUS, Algorithm.TETRADIC -> {
                val angles = colorViewModel.angles.value!!
                val angle = angles[algorithm]
                angle?.let { modalBottomSheet!!.updateAngleSlider(it, 0) }
            }
            Algorithm.AUTOMATIC, Algorithm.COMPLIMENTARY, Algorithm.MONOCHROMATIC,
            Algorithm.TRIAD, Algorithm.PENTAGON, Algorithm.COMPLIMENTARY_LEFT,
            Algorithm.COMPLIMENTARY_RIGHT, Algorithm.COMPLIMENTARY_SPLIT -> {
                modalBottomSheet!!.updateAngleSlider(0, 4)
            }
        }
    }

    private fun postAlgorithmToViewModel(algorithm: Algorithm) {
        val angles = colorViewModel.angles.value!!
        val angle = angles[algorithm]
        // When no angle is stored for the algorithm, nothing is posted and the view model keeps
        // its previous selection.
        angle?.let { colorViewModel.selectAlgorithm(AlgorithmSelection(algorithm, true), it) }
    }

    private fun showAlgorithmChooser() {
        openBottomSheet()
        updateAngleSlider()
    }

    private fun getPaletteName(): String {
        // A blank name, meaning empty or whitespace only, falls back to the default harmonic
        // palette name.
        return if (binding.paletteName.text.isBlank())
            getString(R.string.harmonic_default_palette_name)
        else
            binding.paletteName.text.toString()
    }

    override fun savePalette() {
        // The palette colors are recomputed from the chooser's color with the selected algorithm's
        // stored angle. A new palette gets a random id and the inherited favourites flag, and the
        // id returned by addPalette links it to collectionId when one was given. An edited palette
        // keeps its id and favourite flag.
        val angle = colorViewModel.angles.value!![algorithm]!!
        val color = binding.colorChooser.color
        val colors = colorAlgorithmHelper.applyAlgorithm(algorithm, color, angle)
        val colorHexes = colors.map { it.hex }
        if (editedPalette == null) {
            val id = UUID.randomUUID()
            val paletteName = getPaletteName()
            val mode = binding.colorChooser.mode
            val namedColors = colorHexes.map { NamedColorDatabaseObj(it, "", null, mode) }
            val palette =
                Palette(
                    id,
                    paletteName,
                    namedColors,
                    favourites,
                    mode,
                    PaletteType.HARMONIC,
                    algorithm,
                    angle,
                    RealmList()
                )
            val paletteId = colorViewModel.addPalette(palette)
            collectionId?.let {
                colorViewModel.addPaletteToCollection(paletteId, it)
            }
            logSavePaletteEvent(palette)
        } else {
            val id = editedPalette!!.id
            val paletteName = getPaletteName()
            val mode = binding.colorChooser.mode
            val namedColors = colorHexes.map { NamedColorDatabaseObj(it, "", null, mode) }
            val palette =
                Palette(
                    id,
                    paletteName,
                    namedColors,
                    editedPalette!!.favourite,
                    mode,
                    PaletteType.HARMONIC,
                    algorithm,
                    angle,
                    RealmList()
                )
            colorViewModel.updatePalette(palette)
            logSavePaletteEvent(palette)
        }
        syncData()
        finish()
    }

    fun storeAngleForAlgorithm(angle: Int) {
        // The angle is filed under the selected algorithm, so each algorithm keeps its own angle
        // when the user switches between them.
        colorViewModel.updateAngle(algorithm, angle)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reopens the camera only after this screen's camera request is granted.
        if (AndroidUtils.isPermissionGranted(grantResults) && requestCode == REQUEST_IMAGE_CAPTURE) {
            openCamera()
        }
    }

    private fun openCamera() {
        // The camera screen opens only when requestPermission returns true. Otherwise a later
        // grant reaches onRequestPermissionsResult, which calls back here.
        if (AndroidUtils.requestPermission(
                this,
                Manifest.permission.CAMERA,
                REQUEST_IMAGE_CAPTURE,
                R.string.permission_camera_explanation
            )
        ) {
            val takePictureIntent = Intent(this, ColorCameraActivity::class.java)
            // Sends the base-color position 2 plus the current algorithm, angle and chooser mode
            // as extras.
            takePictureIntent.putExtra("color_position", 2)
            takePictureIntent.putExtra("algorithm", colorViewModel.currentAlgorithm.value as Serializable?)
            takePictureIntent.putExtra("angle", colorViewModel.currentAngle.value as Serializable?)
            takePictureIntent.putExtra("mode", binding.colorChooser.mode as Serializable)
            cameraLauncher?.launch(takePictureIntent)
        }
    }

    private fun updateColorFromCamera(data: Intent?) {
        logPickCameraColorEvent()
        // data!! throws when the result carries no intent, and a missing color extra yields 0.
        val color = data!!.getIntExtra("color", 0)
        colorViewModel.currentColor.value = colorFactory.buildFromColor(color)
        binding.colorChooser.setColor(colorViewModel.currentColor.value, true)
        applyAlgorithm()
    }

    private fun addObservers() {
        // Each view model change re-renders. The angle observer files the new angle under the
        // selected algorithm before rendering.
        colorViewModel.currentAlgorithm.observe(this) {
            setAlgorithm(it, false)
            applyAlgorithm()
        }
        colorViewModel.currentAngle.observe(this) {
            storeAngleForAlgorithm(it)
            applyAlgorithm()
        }
        colorViewModel.currentColor.observe(this) {
            binding.colorChooser.setColor(it, true)
            applyAlgorithm()
        }
    }

    override val colorSamplesEditAdapter get() = super.colorSamplesAdapter as ColorSamplePaletteEditAdapter

    override fun setupColorChooserListeners() {
        binding.colorChooser.setOnChangeListener(object : ColorChooserView.OnChangeListener {
            override fun colorChanged(color: Color, mode: Mode) {
                // Pushing the color into the view model keeps currentColor in step. A mode change
                // only re-renders, because applyAlgorithm reads the mode from the chooser.
                colorViewModel.currentColor.value = color
                applyAlgorithm()
            }

            override fun modeChanged(color: Color, mode: Mode) {
                applyAlgorithm()
            }

            override fun colorApplied(color: Color, mode: Mode) {
            }

            override fun onDropperModeClick() {
            }

        })
    }

    override val colorChooserView get() = binding.colorChooser

    override val paletteNameView get() = binding.paletteName

    override val colorSamplesView get() = binding.colorSamples

    override fun isPaletteChanged(): Boolean {
        return editedPalette?.run {
            // A new palette (editedPalette null) always counts as changed. An edited one compares
            // base color hex at index 2, algorithm, mode and angle; name edits are not counted.
            // The !! calls throw if the view model values are unset.
            val colorChanged = colors[2]?.color != colorViewModel.currentColor.value!!.hex
            val algorithmChanged = algorithmEnum != colorViewModel.currentAlgorithm.value!!
            val modeChanged = modeEnum != binding.colorChooser.mode
            val angleChanged = angle != colorViewModel.currentAngle.value!!
            colorChanged || modeChanged || algorithmChanged || angleChanged
        } ?: true
    }

    override fun onBackPressed() {
        // Asks the user to confirm before leaving a changed palette; otherwise goes back at once.
        if (isPaletteChanged()) {
            PaletteHelper.showCancelConfirmation(this) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
