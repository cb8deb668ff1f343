/*
 * A screen that builds a new palette collection, or edits an existing one, by letting the user
 * tick palettes in a list. onCreate reads an optional collection id and edit flag from the intent
 * extras, wires the list's tick callbacks into the view model's selection, and resubmits the list
 * whenever the view model's palettes change. onResume reloads the collection for the id and seeds
 * the selection from it, or closes the screen if the id no longer resolves. Saving turns the
 * selected palettes into a Collection, adds or updates it, starts a sync and finishes. A new
 * collection first asks for a name through the rename dialog.
 */
package pl.torvitec.colorharmony

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.databinding.ActivityCollectionBinding
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.collections.create.CollectionViewModel
import pl.torvitec.colorharmony.ui.collections.create.CollectionViewModelFactory
import pl.torvitec.colorharmony.ui.collections.create.SelectablePalette
import pl.torvitec.colorharmony.ui.common.SelectablePalettesAdapter
import pl.torvitec.colorharmony.ui.common.helpers.CollectionHelper
import pl.torvitec.core.kotlin.Delegates

class CollectionActivity : BasicCollectionActivity() {
    private val syncService: SyncService by Delegates.instances()
    val collectionViewModel: CollectionViewModel by viewModels { CollectionViewModelFactory(this) }
    private lateinit var binding: ActivityCollectionBinding

    /**
     * Decides what submitPalettes shows: every palette with its tick state (true), or only
     * palettes not yet in the current collection, all unticked (false).
     */
    var editMode = false
    var currentCollectionId: UUID? = null
    var currentCollection: Collection? = null
    var palettesAdapter: SelectablePalettesAdapter? = null
    var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCollectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.extras?.apply {
            if (containsKey("collection_id")) {
                // UUID.fromString throws on a string that is not a canonical UUID, so the extra
                // must hold one.
                currentCollectionId = UUID.fromString(getString("collection_id"))
            }
            editMode = getBoolean("edit_mode", false)
        }

        setupSelectablePalettesAdapter(this, findViewById<View>(android.R.id.content).rootView) { id, selected ->
            changePaletteSelection(
                id,
                selected
            )
        }

        // palettesLiveData is nullable, so when it is null no observer is attached and the list is
        // only filled from onResume.
        collectionViewModel.palettesLiveData?.observe(this) {
            if (it != null) {
                submitPalettes()
            }
        }

        title = getString(R.string.new_collection_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so whenever the id no longer maps to a collection the screen
        // closes instead of editing nothing.
        currentCollectionId?.let {
            currentCollection = collectionViewModel.getCollectionForId(it)
            if (currentCollection == null) {
                finish()
                return
            }
            setupEditedCollection()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_collection_menu, menu)
        if (!editMode) {
            // getItem(0) relabels whichever item comes first in the inflated menu, which is the
            // save action only if the resource lists it first.
            menu.getItem(0).title = getString(R.string.add)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_save) {
            // A new collection has no name yet, so saving waits for the dialog's confirm callback.
            // An existing one keeps its name, and the !! relies on onResume having loaded
            // currentCollection.
            if (currentCollectionId == null) {
                collectionNameEditText = showRenameDialog()
            } else {
                saveCollection(currentCollection!!.name)
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun getMainView(): View {
        return binding.root
    }

    override fun showRenameDialog(currentName: String): EditText {
        // isCollectionRenameVisible and collectionNameEditText are inherited state: set when the
        // dialog opens, both cleared by the dismiss callback.
        isCollectionRenameVisible = true
        return CollectionHelper.showRenameDialog(
            this,
            currentName,
            getString(R.string.new_collection_name_header),
            getString(R.string.save_collection),
            { newName: String -> saveCollection(newName) }) {
            isCollectionRenameVisible = false
            collectionNameEditText = null
        }
    }

    private fun changePaletteSelection(id: UUID, selected: Boolean) {
        collectionViewModel.changePaletteSelection(id, selected)
    }

    /**
     * A new collection gets a fresh random UUID, while an update reuses the current id. Both take
     * the current selectedPalettes, so unticked palettes drop out of an edited collection.
     */
    private fun saveCollection(name: String) {
        if (currentCollectionId == null) {
            collectionViewModel.addCollection(
                Collection(
                    UUID.randomUUID(), collectionViewModel.selectedPalettes, name
                )
            )
        } else {
            collectionViewModel.updateCollection(
                Collection(
                    currentCollectionId!!,
                    collectionViewModel.selectedPalettes,
                    name
                )
            )
        }

        syncService.syncData(this, null)
        finish()
    }

    private fun setupEditedCollection() {
        // Seeds the selection only when it is empty, so ticks the user made and the view model
        // kept are not overwritten on every resume.
        if (collectionViewModel.selectedPalettesIds.isEmpty()) {
            collectionViewModel.selectedPalettesIds = currentCollection!!.palettes.map { it.id }.toTypedArray()
        }
        title = currentCollection!!.name
        submitPalettes()
    }

    private fun setupSelectablePalettesAdapter(
        context: Context,
        root: View,
        onSelectedPalette: (UUID, Boolean) -> Unit
    ) {
        palettesAdapter = SelectablePalettesAdapter(context, onSelectedPalette)
        recyclerView = root.findViewById(R.id.palettes_list)

        recyclerView!!.adapter = palettesAdapter
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // Without an item animator, list updates appear at once with no row animation.
        recyclerView!!.itemAnimator = null
    }

    private fun submitPalettes() {
        // Guards observer or resume calls that could arrive before the adapter exists.
        if (palettesAdapter == null) return
        if (editMode) {
            // The value!! throws if the palettes live data has no value yet. The cast works
            // because map returns an ArrayList.
            palettesAdapter?.submitList(collectionViewModel.palettesLiveData?.value!!.map {
                SelectablePalette(
                    it,
                    collectionViewModel.selectedPalettesIds.contains(it.id)
                )
            } as MutableList<SelectablePalette>)
        } else {
            // Offers only palettes that currentCollection does not already hold, all unticked;
            // with a null collection this depends on getNotAddedPalettes.
            palettesAdapter?.submitList(collectionViewModel.getNotAddedPalettes(currentCollection)
                .map { SelectablePalette(it, false) } as MutableList<SelectablePalette>)
        }
    }
}
