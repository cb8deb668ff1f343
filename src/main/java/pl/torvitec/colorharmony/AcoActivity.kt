/*
 * Shows the colours of a Photoshop swatch file opened through the launching intent and saves them
 * as a new palette. onCreate takes the URI from the intent and passes it to openAco, asking for
 * storage permission first for "file" URIs. openAco sets the screen title from the URI and fills
 * the `colors` list and the adapter. Saving reads that title and list back, stores the palette
 * through the view model, starts a sync and opens PreviewActivity on the new palette.
 */
package pl.torvitec.colorharmony

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.UUID
import pl.torvitec.colorharmony.colors.domain.NamedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.colors.filetypes.PhotoshopColorSwatch
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.databinding.ActivityAcoBinding
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.aco.AcoColorSamplesAdapter
import pl.torvitec.colorharmony.ui.aco.AcoViewModel
import pl.torvitec.colorharmony.ui.aco.AcoViewModelFactory
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils

class AcoActivity : InitialActivity() {

    private val colorFactory: ColorFactory by Delegates.instances()

    private val syncService: SyncService by Delegates.instances()

    /**
     * Request code that onRequestPermissionsResult matches to know that the storage permission
     * asked for in onCreate was answered.
     */
    private val ACO_PERMISSION_STORAGE_REQ = 2
    /**
     * Stripped from the title when it becomes the palette name.
     */
    private val ACO_EXTENSION = ".aco"

    private lateinit var binding: ActivityAcoBinding

    private val acoViewModel: AcoViewModel by viewModels {
        AcoViewModelFactory(this)
    }

    /**
     * Colours of the last swatch read without error; null until then, in which case savePalette
     * stores an empty colour list.
     */
    private var colors: List<NamedColor>? = null
    private lateinit var colorSamplesAdapter: AcoColorSamplesAdapter
    /**
     * Kept so that onRequestPermissionsResult can open the same file once the permission is
     * granted.
     */
    private var fileUri: Uri? = null

    override fun getMainView(): View = binding.root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAcoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        colorSamplesAdapter = AcoColorSamplesAdapter(this)
        findViewById<RecyclerView>(R.id.color_samples).apply {
            adapter = colorSamplesAdapter
            layoutManager = LinearLayoutManager(this@AcoActivity)
        }

        // Back starts MainActivity in place of the default back handling.
        this.onBackPressedDispatcher.addCallback(this) {
            startActivity(Intent(this@AcoActivity, MainActivity::class.java))
        }.isEnabled = true

        fileUri = intent.data
        // An intent without data, or with an empty URI string, leaves the list empty and the title
        // unchanged.
        if (fileUri != null && !TextUtils.isEmpty(fileUri.toString())) {
            if (fileUri!!.scheme == "file") {
                // When requestPermission returns true the file is opened now; otherwise onCreate
                // stops here, and the file is opened only if the later permission result carries
                // this request code and a grant.
                if (AndroidUtils.requestPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE",
                        ACO_PERMISSION_STORAGE_REQ,
                        0
                    )
                ) {
                    openAco(fileUri!!)
                } else {
                    return
                }
            } else {
                openAco(fileUri!!)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ACO_PERMISSION_STORAGE_REQ && AndroidUtils.isPermissionGranted(
                grantResults
            )
        ) {
            openAco(fileUri!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_aco_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                openSaveMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Users with the premium subscription choose a palette type from a dialog; everyone else
     * always gets handleSave(1), which saves a MANUAL palette.
     */
    private fun openSaveMenu() {
        if (billingService.isSubscriptionActive(SettingsActivity.premiumSku))
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.save_palette_as)
                .setItems(R.array.aco_save_as_items) { _, i -> handleSave(i) }
                .show()
        else
            handleSave(1)
    }

    private fun handleSave(position: Int) {
        // Position 0 saves an ADVANCED palette; any other position saves a MANUAL one.
        val paletteUuid = when (position) {
            0 -> savePalette(PaletteType.ADVANCED)
            else -> savePalette(PaletteType.MANUAL)
        }

        // Only positions 0 and 1 open the preview and close this screen; any other position saves
        // the palette and stays here.
        when (position) {
            0, 1 -> {
                val intent = Intent(this, PreviewActivity::class.java)
                // The value passed is the id returned by the view model's addPalette, not the UUID
                // built in savePalette.
                intent.putExtra("palette_id", paletteUuid.toString())
                intent.putExtra("enable_back_to_parent", true)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun savePalette(type: PaletteType): UUID {
        val title = title
        // isGraphic needs at least one printable non-space character, so a blank or empty title
        // falls back to the default palette name.
        val finalPaletteTitle = if (TextUtils.isGraphic(title)) {
            // The check is contains, but removeSuffix only strips a trailing ".aco": "swatch.aco"
            // becomes "swatch", while "a.aco.txt" passes the check and is kept whole.
            if (title.contains(ACO_EXTENSION))
                title.toString().removeSuffix(ACO_EXTENSION)
            else
                title
        } else {
            resources.getString(R.string.harmonic_default_palette_name)
        }

        val paletteUuid = UUID.randomUUID()
        val paletteId = acoViewModel.addPalette(
            Palette(
                paletteUuid,
                finalPaletteTitle as String,
                colors?.map { NamedColorDatabaseObj(it.hex, it.colorName) }
                    ?: emptyList(),
                false,
                Mode.RGB,
                type
            )
        )
        // A sync starts right after each saved palette.
        syncService.syncData(this, null)
        return paletteId
    }

    private fun openAco(fileUri: Uri) {
        val fileFullName = fileUri.lastPathSegment
        if (!TextUtils.isEmpty(fileFullName)) {
            // Keeps only the text after the last separator, so a decoded segment such as
            // "docs/swatch.aco" gives "swatch.aco".
            val fileName =
                if (fileFullName!!.contains(File.separator)) fileFullName.substring(
                    fileFullName.lastIndexOf(
                        File.separator
                    ) + 1
                )
                else fileFullName
            title = fileName
        } else {
            // If the URI has no usable last segment, each query parameter value is parsed as a
            // URI, and the first one with a last segment gives the title.
            fileUri.queryParameterNames?.let { queryParameterNames ->
                var matchedUri: Uri? = null
                for (queryParameter in queryParameterNames) {
                    val embeddedUri = Uri.parse(fileUri.getQueryParameter(queryParameter))
                    if (embeddedUri.lastPathSegment != null) {
                        matchedUri = embeddedUri
                        break
                    }
                }
                matchedUri?.let {
                    title = it.lastPathSegment
                }
            }
        }

        // The title falls back to whatever it was before when neither the path nor any query
        // parameter supplies a name.
        if (title != null) {
            supportActionBar!!.title = title
        }
        try {
            // If the read throws, `colors` keeps its earlier value.
            colors = PhotoshopColorSwatch.read(fileUri, this, colorFactory)
            colorSamplesAdapter.submitList(colors?.toMutableList())
        } catch (exception: Exception) {
            // an unreadable swatch file leaves the list as it was
        }
    }
}
