/*
 * Hosts the collection grid. It fills a CollectionsAdapter from the view model's live results and
 * switches between the list and an empty-state view. Users can pull to sync, tap a card to open
 * details, long press for rename or delete, and use the FAB to create a collection. Rename and
 * delete go through the view model and then start a sync with no progress listener.
 * Pull-to-refresh registers this fragment as listener until progress reaches 100 or an error
 * arrives. Rename dialog state lives in three fields so the saved-state bundle can restore the
 * dialog after recreation.
 */
package pl.torvitec.colorharmony.ui.collections

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID
import pl.torvitec.colorharmony.CollectionActivity
import pl.torvitec.colorharmony.CollectionDetailsActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.CollectionDto
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.RealmWrapper
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.common.helpers.CollectionHelper
import pl.torvitec.colorharmony.ui.common.utils.SizeUtils
import pl.torvitec.colorharmony.ui.common.views.FabMenuCoordinatorLayout
import pl.torvitec.core.kotlin.Delegates

/**
 * Intent extra key with the same value as the literal key setupFabListener writes.
 */
const val EDIT_MODE = "edit_mode"

/**
 * Intent extra key; equal to the literal "collection_id" that openCollectionDetails writes.
 */
const val COLLECTION_ID = "collection_id"

class CollectionsFragment : Fragment(), SyncService.OnSyncProgressListener {

    /**
     * Created through CollectionsViewModelFactory, which needs the fragment's context.
     */
    private val collectionsViewModel: CollectionsViewModel by viewModels {
        CollectionsViewModelFactory(requireContext())
    }
    protected val realm by Delegates.instances<RealmWrapper>()
    protected val dataSource by Delegates.instances<DataSource>()
    protected val syncService by Delegates.instances<SyncService>()
    protected val analyticsService by Delegates.instances<FirebaseAnalytics>()

    private var collectionsAdapter: CollectionsAdapter? = null
    protected lateinit var rootView: View
    private lateinit var emptyListEngage: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewContainer: SwipeRefreshLayout
    private var fabMenu: FabMenuCoordinatorLayout? = null

    /**
     * True while a rename dialog is open; onSaveInstanceState stores it together with the dialog
     * text and collection id.
     */
    protected var collectionRenameVisible = false
    protected var collectionNameEditText: EditText? = null
    protected var collectionId: UUID? = null

    protected val COLLECTION_RENAME_VISIBLE = "COLLECTION_RENAME_VISIBLE"
    protected val COLLECTION_CURRENT_NAME = "COLLECTION_CURRENT_NAME"
    protected val COLLECTION_CURRENT_ID = "COLLECTION_CURRENT_ID"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_collections, container, false)

        // Null when no context is attached; the list then has no adapter, and the observer in
        // setupCollectionsAdapter does nothing.
        collectionsAdapter =
            context?.let {
                CollectionsAdapter(
                    it,
                    { collection -> openCollectionDetails(collection) },
                    { collection -> openCollectionMenu(collection) })
            }
        emptyListEngage = rootView.findViewById(R.id.empty_list_engage)
        recyclerView = rootView.findViewById(R.id.collections_list)
        recyclerView.adapter = collectionsAdapter
        recyclerView.layoutManager =
            GridLayoutManager(
                context,
                SizeUtils.calculateNoOfColumns(requireContext(), 250f, 0f)
            )
        recyclerViewContainer = rootView.findViewById(R.id.collections_list_container)

        setupCollectionsAdapter()

        fabMenu = rootView.findViewById(R.id.fab_menu)
        setupFabListener()

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(COLLECTION_RENAME_VISIBLE, collectionRenameVisible)
        collectionNameEditText?.let { outState.putString(COLLECTION_CURRENT_NAME, it.text.toString()) }
        // Stored as UUID.toString, so onViewStateRestored can turn it back with UUID.fromString.
        collectionId?.let { outState.putString(COLLECTION_CURRENT_ID, collectionId.toString()) }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // Reopens the rename dialog only when the flag was set and both name and id were
            // saved. A null saved name becomes empty text.
            if (it.getBoolean(COLLECTION_RENAME_VISIBLE)
                && it.containsKey(COLLECTION_CURRENT_NAME)
                && it.containsKey(COLLECTION_CURRENT_ID)) {
                val collectionName = it.getString(COLLECTION_CURRENT_NAME)
                collectionId = UUID.fromString(it.getString(COLLECTION_CURRENT_ID))
                collectionNameEditText = showRenameDialog(collectionName ?: "", collectionId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the Realm was closed, cached live results are dropped, the view model reads new
        // results, and the observer is attached to them.
        if (realm.isClosed()) {
            dataSource.clearLiveResults()
            collectionsViewModel.refresh()
            setupCollectionsAdapter()
        }
        // The spinner stays on only while a sync is still running, for example one started before
        // the pause.
        if (!syncService.isSyncInProgress) {
            recyclerViewContainer.isRefreshing = false
        }
    }

    private fun setupCollectionsAdapter() {
        if (realm.isClosed()) {
            collectionsViewModel.refresh()
        }
        // Observing with viewLifecycleOwner ends delivery when the view is destroyed. An empty
        // result clears the adapter and shows the empty-state view. Otherwise each Collection is
        // wrapped in a CollectionDto.
        collectionsViewModel.collectionsLiveData?.observe(viewLifecycleOwner) { collections ->
            collections?.let {
                if (collectionsAdapter != null) {
                    if (it.isEmpty()) {
                        collectionsAdapter?.submitList(null)
                        recyclerViewContainer.visibility = View.GONE
                        emptyListEngage.visibility = View.VISIBLE
                    } else {
                        collectionsAdapter?.submitList(it.map(::CollectionDto))
                        recyclerViewContainer.visibility = View.VISIBLE
                        emptyListEngage.visibility = View.GONE
                    }
                }
            }
        }
        // A pull starts a sync with this fragment as listener; onProgress or onError turns the
        // spinner off again.
        recyclerViewContainer.setOnRefreshListener {
            syncService.syncData(requireContext(), this)
            logEvent("pull_to_refresh")
        }
    }

    override fun onProgress(progress: Int) {
        // Only a value of exactly 100 ends the refresh; progress values below it are ignored.
        if (progress == 100) {
            recyclerViewContainer.isRefreshing = false
            syncService.unregisterListener(this)
        }
    }

    override fun onError(error: SyncService.SyncError) {
        // A snackbar appears only for connection and disconnect errors, but every error stops the
        // spinner and unregisters this listener.
        if (error == SyncService.SyncError.CONNECTION_ERROR || error == SyncService.SyncError.DISCONNECTED) {
            (activity as MainActivity).showSnackbar(getString(R.string.something_went_wrong_text), 0)
        }
        recyclerViewContainer.isRefreshing = false
        syncService.unregisterListener(this)
    }

    private fun openCollectionDetails(collection: CollectionDto) {
        val intent = Intent(context, CollectionDetailsActivity().javaClass)
        intent.putExtra("collection_id", collection.id.toString())
        startActivity(intent)
    }

    private fun openCollectionMenu(collection: CollectionDto) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(collection.name)
            .setItems(R.array.collection_options) { _, which ->
                when (which) {
                    0 -> collectionNameEditText = showRenameDialog(collection.name, collection.id)
                    1 -> removeCollection(collection)
                }
            }
            .show()
    }

    private fun removeCollection(collection: CollectionDto) {
        // The removal and the sync that follows run only after the user confirms.
        CollectionHelper.showDeleteConfirmation(requireContext(), collection.name) {
            collectionsViewModel.removeCollection(collection.id)
            context?.let { syncService.syncData(it, null) }
        }
    }

    /**
     * Returns null and changes no state when there is no activity or the id is null. Otherwise it
     * records the id and the visible flag before showing the dialog, so saved state can capture
     * it. The last callback resets all three rename fields.
     */
    private fun showRenameDialog(collectionName: String, id: UUID?): EditText? {
        activity?.let { activity ->
            if (id != null) {
                collectionId = id
                collectionRenameVisible = true
                return CollectionHelper.showRenameDialog(activity,
                    collectionName,
                    getString(R.string.rename_collection),
                    getString(R.string.rename),
                    { name -> renameCollection(id, name) },
                    {
                        collectionRenameVisible = false
                        collectionNameEditText = null
                        collectionId = null
                    })
            }
        }
        return null
    }

    private fun renameCollection(id: UUID, name: String) {
        collectionsViewModel.renameCollection(id, name)
        context?.let { syncService.syncData(it, null) }
    }

    private fun setupFabListener() {
        // The FAB opens CollectionActivity with edit_mode set to true.
        fabMenu!!.setOnFabClickListener {
            val intent = Intent(context, CollectionActivity::class.java)
            intent.putExtra("edit_mode", true)
            this.startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops a sync that is still running from calling back into this
        // fragment after its views are gone.
        syncService.unregisterListener(this)
    }

    private fun logEvent(eventName: String) {
        val bundle = Bundle()
        // Every analytics event carries this fragment's screen name as a parameter.
        bundle.putString("screen_name", "CollectionsFragment")
        analyticsService.logEvent(eventName, bundle)
    }
}
