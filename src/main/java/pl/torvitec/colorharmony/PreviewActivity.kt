/*
 * Shows one saved palette, chosen by the UUID string passed in the intent under "palette_id", and
 * lets the user edit, favourite, save or share it. onCreate only parses the id. onResume reloads
 * the palette through the view model on each return, fills the list and stores the palette in
 * currentPalette, which the menu, edit, favourite and export paths all read. The share sheet calls
 * back through the ShareBottomSheet.Actions methods, which route to saveAsImage or saveAcoFile.
 * Below Android Q, saving first needs storage permission, and onRequestPermissionsResult runs the
 * save again once it is granted.
 */
package pl.torvitec.colorharmony

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityPreviewBinding
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.common.activities.BasicActivity
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.preview.PreviewColorSamplesAdapter
import pl.torvitec.colorharmony.ui.preview.PreviewImageAdapter
import pl.torvitec.colorharmony.ui.preview.PreviewImagesAdapter
import pl.torvitec.colorharmony.ui.preview.PreviewViewModel
import pl.torvitec.colorharmony.ui.preview.PreviewViewModelFactory
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.media.services.MediaService

/** Key for back to parent button enablement */
const val ENABLE_BACK_TO_PARENT = "enable_back_to_parent"

class PreviewActivity : BasicActivity(), ShareBottomSheet.Actions {
    private val colorFactory: ColorFactory by Delegates.instances()
    private val mediaService: MediaService by Delegates.instances()
    private val syncService: SyncService by Delegates.instances()

    /**
     * Request code passed to requestPermission and matched in onRequestPermissionsResult, so a
     * granted storage permission leads back to saveAsImage.
     */
    private val SAVE_PICTURE_REQ = 1

    /**
     * Created lazily on first access, using a factory built with this activity.
     */
    private val previewViewModel: PreviewViewModel by viewModels {
        PreviewViewModelFactory(this)
    }
    private lateinit var binding: ActivityPreviewBinding
    var activityMenu: Menu? = null

    /**
     * Stays null when the intent carries no extras, and then onResume loads nothing.
     */
    var currentPaletteId: UUID? = null
    var currentPalette: PaletteDto? = null

    override fun getMainView(): View = binding.mainView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val extras = intent.extras
        if (extras != null) {
            // The id travels as a string; editPalette passes it on to the editing screens under
            // the same key.
            currentPaletteId = UUID.fromString(extras.getString("palette_id"))
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val paletteId = currentPaletteId
        if (paletteId != null) {
            // Looked up again on every resume, so changes made in an editing screen show when the
            // user comes back.
            val palette = previewViewModel.getPaletteForId(paletteId)
            currentPalette = palette
            if (palette != null) {
                val adapter =
                    PreviewColorSamplesAdapter(
                        this,
                        palette.mode,
                        showRALNames
                    )
                title = palette.name
                val palettePreview = PreviewImageAdapter(mediaService, palette)
                val previewImages = PreviewImagesAdapter(mediaService, palette)
                // Rows appear in adapter order: the palette preview first, then the preview
                // images, then the colour samples.
                val mergedAdapters = ConcatAdapter(palettePreview, previewImages, adapter)
                findViewById<RecyclerView>(R.id.color_samples).apply {
                    this.adapter = mergedAdapters
                    layoutManager = LinearLayoutManager(this@PreviewActivity)
                }

                // Each stored colour keeps its name, imageId and mode, and its hex string is
                // turned into a colour object by colorFactory.
                adapter.submitList(palette.colors.map {
                    AdvancedColor(
                        it.name, colorFactory.buildFromHex(it.color), it.imageId, it.mode
                    )
                })
            } else {
                // the palette could not be found
                finish()
            }
        }
    }

    /**
     * The toolbar Up arrow behaves the same as the system back action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_preview_menu, menu)
        activityMenu = menu
        // Expects onResume to have set currentPalette before the menu is built; without it onResume
        // is finishing the screen and there is no menu to show.
        val palette = currentPalette ?: return false
        // Exactly one of the two favourite items is visible, matching the stored flag;
        // toggleFavourite later swaps them the same way.
        if (palette.favourite) {
            menu.findItem(R.id.action_add_to_favourite).isVisible = false
            menu.findItem(R.id.action_remove_from_favourites).isVisible = true
        } else {
            menu.findItem(R.id.action_add_to_favourite).isVisible = true
            menu.findItem(R.id.action_remove_from_favourites).isVisible = false
        }

        // Sharing an empty palette is blocked; nothing in this class enables the item again.
        if (palette.colors.isEmpty()) {
            menu.findItem(R.id.action_share).isEnabled = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_edit -> {
            // Advanced palettes open the paywall while the billing service still reports the
            // premium subscription as available to buy; otherwise editing goes ahead.
            if (currentPalette?.type == PaletteType.ADVANCED && billingService.canSubscribe(
                    SettingsActivity.premiumSku
                )
            ) {
                openPremiumPaywall()
            } else {
                editPalette()
            }
            true
        }
        R.id.action_share -> {
            showShareSheet()
            true
        }
        R.id.action_add_to_favourite -> {
            toggleFavourite(true)
            true
        }
        R.id.action_remove_from_favourites -> {
            toggleFavourite(false)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied permission is ignored, so nothing is saved.
        if (AndroidUtils.isPermissionGranted(grantResults)) {
            when (requestCode) {
                SAVE_PICTURE_REQ -> saveAsImage()
            }
        }
    }

    /**
     * Finishes the screen and consumes the event unless the launching intent sets the
     * ENABLE_BACK_TO_PARENT extra to true, in which case false lets normal handling go on.
     */
    fun onUpOptionMenuSelected(): Boolean {
        if (!intent.getBooleanExtra("enable_back_to_parent", false)) {
            finish()
            return true
        }
        return false
    }

    private fun toggleFavourite(value: Boolean) {
        // The view model flips the stored flag by itself; the value parameter only decides which
        // menu item is shown afterwards. Both the id and the menu must already be set, which is
        // the case once the menu items can be tapped.
        previewViewModel.toggleFavourite(currentPaletteId!!)
        syncService.syncData(this, null)

        // Data is synced right after the change, so the new favourite state is sent to the server.
        if (value) {
            activityMenu!!.findItem(R.id.action_add_to_favourite).isVisible = false
            activityMenu!!.findItem(R.id.action_remove_from_favourites).isVisible = true
        } else {
            activityMenu!!.findItem(R.id.action_add_to_favourite).isVisible = true
            activityMenu!!.findItem(R.id.action_remove_from_favourites).isVisible = false
        }
    }

    private fun editPalette() {
        val palette = currentPalette!!
        // The when covers each PaletteType, so every palette type opens its own editing screen.
        val intent = when (palette.type) {
            PaletteType.HARMONIC -> Intent(this, ColorActivity::class.java)
            PaletteType.IMAGE -> Intent(this, ImageActivity::class.java)
            PaletteType.MANUAL -> Intent(this, ManualActivity::class.java)
            PaletteType.ADVANCED -> Intent(this, AdvancedActivity::class.java)
        }
        intent.putExtra("palette_id", palette.id.toString())
        startActivity(intent)
    }

    // exports the palette as an image; the callback receives the uri of the saved image
    private fun saveAsImage(callback: ((Uri) -> Unit)? = null) {
        currentPalette?.run {
            // Uses the cached preview bitmap of the first image, stored under "palettePreview_"
            // plus that image id; when the palette has no images, the value is null.
            val image = if (images.size > 0) {
                mediaService
                    .getMedia("palettePreview_${images[0].id}") as Bitmap?
            } else null

            // From Android Q on, the export runs with no permission request. Below it, the export
            // runs only when requestPermission returns true; otherwise the result arrives later in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                AndroidUtils.requestPermission(
                    this@PreviewActivity, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), SAVE_PICTURE_REQ, R.string.permission_storage_explanation
                )
            ) {
                // Inside run, this is the palette, so the palette itself is exported. The lambda
                // gets the Uri of the saved file; it shows a confirmation, passes the Uri to the
                // optional callback and logs the event.
                exportImage(this@PreviewActivity, this, image) {
                    val msg = getString(R.string.saved_as_image_confirmation)
                    showSnackbar(msg, Snackbar.LENGTH_LONG)

                    if (callback != null) callback(it)

                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Preview")
                    analyticsService.logEvent("save_as_image", bundle)
                }
            }
        }
    }

    private fun logExportAcoEvent() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Preview")
        analyticsService.logEvent("export_aco", bundle)
    }

    private fun logShareImageEvent() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Preview")
        analyticsService.logEvent("share_image", bundle)
    }

    override fun saveToGallery() = saveAsImage()

    override fun shareAco() {
        currentPalette?.run {
            saveAcoFile(this)
            logExportAcoEvent()
        }
    }

    /**
     * Sharing first saves the image, then hands the saved Uri to the private overload below.
     */
    override fun shareImage() = saveAsImage { shareImage(it) }

    private fun shareImage(imageUri: Uri) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, imageUri)
            // Lets the app the user picks read the content Uri it is given.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "image/png"
        }
        startActivity(Intent.createChooser(intent, null))
        logShareImageEvent()
    }

    private fun showShareSheet() {
        // Looks for a sheet already attached under the same tag, so that repeated taps do not
        // stack several sheets.
        val last = supportFragmentManager.fragments.findLast {
            it?.tag == "ShareBottomSheet"
        }
        if (last == null || !last.isAdded) {
            // showNow commits at once, so a quick second tap already finds the tag.
            ShareBottomSheet().showNow(supportFragmentManager, "ShareBottomSheet")
        }
    }

    private fun showSnackbar(message: String, duration: Int) {
        Snackbar
            .make(binding.mainView, message, duration)
            .show()
    }
}
