/*
 * Holds behaviour shared by the app's activities: saving a palette as an .aco file through a
 * system file picker, exporting a palette as a rendered preview image, switching the night mode,
 * and starting the browser-based login, logout and account console flows with error logging.
 * Services come lazily from Delegates.instances(). onCreate must run before the auth methods
 * because it sets authorizationActions. The .aco save is a round trip: saveAcoFile stores the
 * palette in currentPalette, may ask for storage permission and then opens the picker.
 * onRequestPermissionsResult retries the save, and onActivityResult writes the palette to the
 * chosen Uri.
 */
package pl.torvitec.colorharmony.ui.common.activities

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import net.openid.appauth.connectivity.ConnectionBuilder
import pl.torvitec.auth.actions.AuthorizationActions
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.billing.services.BillingService
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SubscribePremiumActivity
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.services.SharedMediaService
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.preview.PreviewColorSamplesAdapter
import pl.torvitec.colorharmony.ui.preview.PreviewImageAdapter
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.google.play.billing.services.GoogleBillingService
import pl.torvitec.media.services.MediaService
import java.text.SimpleDateFormat
import java.util.Date

abstract class BasicActivity : AppCompatActivity() {
    private val colorFactory: ColorFactory by Delegates.instances()
    private val sharedMediaService: SharedMediaService by Delegates.instances()
    private val defaultMediaService: MediaService by Delegates.instances()
    protected val authorizationService: AuthorizationService by Delegates.instances();
    protected val analyticsService: FirebaseAnalytics by Delegates.instances();

    protected val billingService: BillingService by Delegates.instances();
    protected val googleBillingService: GoogleBillingService by Delegates.instances();

    private val SPACE_CHAR_REPLACEMENT = '_'
    private val FILE_NAME_PREFIX = "ColorHarmony_"
    private val ACO_EXTENSION = ".aco"
    /**
     * Request codes route results back to the matching handler: SAVE_ACO_REQ is for the picker
     * result and SAVE_ACO_PERMISSION_REQ is for the permission answer. RC_AUTH is exposed for
     * subclasses, so all three values must stay distinct.
     */
    private val SAVE_ACO_REQ = 1
    private val SAVE_ACO_PERMISSION_REQ = 2
    protected val RC_AUTH = 3
    private val ACO_PALETTE = "ACO_PALETTE"

    /**
     * Subclasses return the view that anchors the .aco save confirmation Snackbar; a null return
     * skips the message but not the save.
     */
    abstract fun getMainView(): View?
    protected lateinit var authorizationActions: AuthorizationActions
    /**
     * onActivityResult and onRequestPermissionsResult read this without an initialization check,
     * so they depend on saveAcoFile or restored state having set it first.
     */
    private lateinit var currentPalette: PaletteDto
    protected var showRALNames = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before login, logout, openAccountConsole or getActivityAuthorizationActions
        // run, since they all read it.
        authorizationActions = authorizationService.getAuthorizationActions(this)
        // The palette waiting for the file picker or the permission is kept across recreation.
        (savedInstanceState?.getSerializable(ACO_PALETTE) as PaletteDto?)?.let { currentPalette = it }

        // A true resource value locks the activity to portrait; false follows the user's rotation
        // setting.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_USER
        }

        // Read once per creation and passed to PreviewColorSamplesAdapter, so a changed preference
        // only shows after the activity is created again.
        showRALNames =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preview_ral_names", false)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because reading an unset lateinit throws.
        if (::currentPalette.isInitialized) outState.putSerializable(ACO_PALETTE, currentPalette)
    }

    fun saveAcoFile(palette: PaletteDto) {
        currentPalette = palette

        // From Android 10 (Q) on, no permission request is made. Below that, the picker opens only
        // when requestPermission returns true; otherwise the save waits for
        // onRequestPermissionsResult, which calls this method again with currentPalette.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || AndroidUtils.requestPermission(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                SAVE_ACO_PERMISSION_REQ,
                R.string.permission_storage_explanation
            )
        ) {
            // The month is not zero-padded and hours use the 12-hour clock with no AM/PM marker.
            val timestamp = SimpleDateFormat("yyyy-M-dd_hh-mm").format(Date())
            // Spaces in the palette name are kept here, unlike in getPreviewImagePath.
            val name = palette.name + "_" + timestamp

            val intent = sharedMediaService.getCreateNewFileIntent(palette, name)
            startActivityForResult(intent, SAVE_ACO_REQ)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, another request code or a result with no data Uri saves nothing and
        // shows no message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SAVE_ACO_REQ) {
                // The palette is written to the Uri the user picked, using its own name, and only
                // then is the confirmation shown.
                data?.data?.let { uri ->
                    sharedMediaService.saveDetachedMedia(currentPalette, currentPalette.name, uri)
                    this.getMainView()?.let {
                        Snackbar.make(
                            it,
                            getString(R.string.saved_aco_confirmation),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted answer to the storage request retries the save; a denial ends the flow
        // silently.
        if (AndroidUtils.isPermissionGranted(grantResults) && requestCode == SAVE_ACO_PERMISSION_REQ) {
            saveAcoFile(currentPalette)
        }
    }

    /**
     * Inflates the export layout off-screen and fills its list with an optional image row followed
     * by one row per color. It sizes the layout from the screen width and a computed height, then
     * renders it to a bitmap and hands it to bindCallback.
     */
    private fun getPalettePreview(
        context: Activity,
        colorPalette: PaletteDto,
        image: Bitmap?,
        bindCallback: (Bitmap) -> Unit
    ) {
        var mainLayout: View =
            LayoutInflater.from(context).inflate(R.layout.view_export_palette, null)
        var colorSampleView: RecyclerView = mainLayout.findViewById(R.id.color_samples)


        val previewColorSamplesAdapter = PreviewColorSamplesAdapter(context, colorPalette.mode, showRALNames)
        val previewImageAdapter =
            if (image != null) PreviewImageAdapter(defaultMediaService, colorPalette, image) else PreviewImageAdapter(
                defaultMediaService,
                colorPalette
            )


        // The ConcatAdapter order puts the image row above the color samples.
        colorSampleView.adapter = ConcatAdapter(previewImageAdapter, previewColorSamplesAdapter)
        colorSampleView.layoutManager = LinearLayoutManager(context)

        var width = context.resources.displayMetrics.widthPixels
        // Falls back to a fixed dimension when the display metrics report a non-positive width.
        if (width <= 0) {
            width = context.resources.getDimensionPixelSize(R.dimen.palette_saved_as_image_width)
        }


        // Each color row is its height plus a top and bottom margin. getDimension returns a Float,
        // so the sum is a Float: for example, 48 + 2 × 4 = 56 px per color, which gives 280 for
        // five colors. The total is truncated with toInt() when the bitmap is drawn.
        val colorSampleHeight =
            context.resources.getDimension(R.dimen.preview_color_sample_height).toInt() + 2 * context.resources.getDimension(
                R.dimen.preview_color_sample_vertical_margin
            )
        var height = colorSampleHeight * colorPalette.colors.size

        // The image row is there for a given bitmap and also for an IMAGE palette's stored preview.
        if (previewImageAdapter.itemCount > 0) {
            val previewImageHeight =
                context.resources.getDimension(R.dimen.preview_image_height).toInt() + 2 * context.resources.getDimension(
                    R.dimen.preview_image_vertical_margin
                )
            height += previewImageHeight
        }

        // Each stored color is rebuilt from its hex value. The bitmap is drawn in the submitList
        // commit callback, so rendering waits until the submitted list has been applied.
        previewColorSamplesAdapter.submitList(colorPalette.colors.map { AdvancedColor(it.name, colorFactory.buildFromHex(it.color), it.imageId, it.mode) }) {
            var bitmap: Bitmap = BitmapUtils.getBitmapFromView(mainLayout, width, height.toInt())
            bindCallback(bitmap)
        }

    }

    /**
     * Without a bitmap, an image row appears only if the palette itself supplies one.
     */
    fun exportImage(context: Activity, colorPalette: PaletteDto, bindCallback: (uri: Uri) -> Unit) {
        exportImage(context, colorPalette, null, bindCallback)

    }

    fun exportImage(
        context: Activity,
        colorPalette: PaletteDto,
        image: Bitmap?,
        bindCallback: (uri: Uri) -> Unit
    ) {
        // The result is asynchronous: the preview is saved under a timestamped name, the media
        // scanner is asked to index it as JPEG, and only then does the caller receive the Uri.
        getPalettePreview(context, colorPalette, image) {
            val uri = sharedMediaService.saveDetachedMedia(it, getPreviewImagePath(colorPalette))
            MediaScannerConnection.scanFile(this, arrayOf(uri.path), arrayOf("image/jpeg"), null)
            bindCallback(uri)
        }
    }

    protected fun setAppTheme(value: Any) {
        // toString() lets a preference value of any type be matched. Strings other than the three
        // listed leave the night mode unchanged.
        when (value.toString()) {
            "System" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            "Light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "Dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
    }

    private fun getPreviewImagePath(colorPalette: PaletteDto): String {
        // For example, "Warm Tones" becomes "Warm_Tones_" followed by a 14-digit, 24-hour
        // timestamp, so exports made in different seconds get different names.
        return colorPalette.name.replace(
            ' ',
            SPACE_CHAR_REPLACEMENT
        ) + "_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
    }

    fun login(rootView: View) {
        // Does nothing, with no message, while the authorization actions are not ready. The error
        // callback logs, records an analytics event and tells the user that no browser was found.
        if (authorizationActions.isReady) {
            authorizationActions.startSafeLogin { err ->
                val browserDescriptor = authorizationService.browserDescriptor
                // The package name is null when there is no browser descriptor, and it is logged
                // and sent to analytics as null.
                val browserPackage = browserDescriptor?.packageName
                Log.e(this.javaClass.simpleName, "Cannot launch safe login using [${browserPackage}] - ${err.javaClass.simpleName}")


                analyticsService.logEvent("login_flow_error", Bundle().apply {
                    putString("errorType", err.javaClass.simpleName)
                    putString("browserPackage", browserPackage)
                })
                Snackbar.make(
                    rootView, getString(R.string.web_browser_not_found_text), Snackbar.LENGTH_LONG
                ).show()


            }
        }
    }

    /**
     * Follows the same ready check and error handling as login, under a different analytics event
     * name.
     */
    fun logout(rootView: View) {
        if (authorizationActions.isReady) {
            authorizationActions.startSafeLogout {
                    err ->
                val browserDescriptor = authorizationService.browserDescriptor
                val browserPackage = browserDescriptor?.packageName
                Log.e(this.javaClass.simpleName, "Cannot launch safe logout using [${browserPackage}] - ${err.javaClass.simpleName}")

                analyticsService.logEvent("logout_flow_error", Bundle().apply {
                    putString("errorType", err.javaClass.simpleName)
                    putString("browserPackage", browserPackage)
                })

                Snackbar.make(
                    rootView, getString(R.string.web_browser_not_found_text), Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Follows the same pattern as login, reporting failures as open_account_error.
     */
    fun openAccountConsole(rootView: View) {
        if (authorizationActions.isReady) {
            authorizationActions.openAccountConsole {
                    err ->
                val browserDescriptor = authorizationService.browserDescriptor
                val browserPackage = browserDescriptor?.packageName

                Log.e(this.javaClass.simpleName, "Cannot launch account console using [${browserPackage}] - ${err.javaClass.simpleName}")

                analyticsService.logEvent("open_account_error", Bundle().apply {
                    putString("errorType", err.javaClass.simpleName)
                    putString("browserPackage", browserPackage)
                })
                Snackbar.make(
                    rootView, getString(R.string.web_browser_not_found_text), Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Open so subclasses can supply another ConnectionBuilder; the base returns the library
     * default.
     */
    open fun getConnectionBuilder(): ConnectionBuilder {
        return DefaultConnectionBuilder.INSTANCE
    }

    /**
     * The caller owns the returned dialog and must dismiss it; a touch outside it does not close
     * it.
     */
    fun showLoadingDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    fun openPremiumPaywall() {
        val intent = Intent(this, SubscribePremiumActivity::class.java);
        startActivity(intent);
    }

    /**
     * Public access to the protected actions; valid only after onCreate has set them.
     */
    fun getActivityAuthorizationActions(): AuthorizationActions {
        return authorizationActions;
    }

    /**
     * Public read-only access to the protected authorizationService.
     */
    val activityAuthorizationService: AuthorizationService
        get() = authorizationService
}
