/*
 * Shows the palettes of one collection, picked by the "collection_id" string extra, as a list the
 * user can swipe, tap and refresh, and lets them favourite, remove, delete, rename and add
 * palettes. onCreate reads the id, and each onResume reloads the collection through the view model
 * and rebuilds the adapter, the swipe helpers and the FAB menu. Every change goes through the view
 * model, then reloadCollection resubmits the name-sorted list and syncService.syncData pushes the
 * change. Only pull-to-refresh passes this activity as sync listener, and onProgress or onError
 * unregisters it. The billing listener is registered in onResume and removed in onPause, and it
 * shows or hides the FAB's pro entry.
 */
package pl.torvitec.colorharmony

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.EnhancedItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.UUID
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityCollectionDetailsBinding
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.collections.details.CollectionDetailsViewModel
import pl.torvitec.colorharmony.ui.collections.details.CollectionDetailsViewModelFactory
import pl.torvitec.colorharmony.ui.common.BasicPalettesAdapter
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter
import pl.torvitec.colorharmony.ui.common.animators.PaletteAnimator
import pl.torvitec.colorharmony.ui.common.helpers.CollectionHelper
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.ui.commons.recyclerview.AbstractSwipeGestureCallback
import pl.torvitec.ui.commons.recyclerview.RecyclerViewSwipeDecorator

class CollectionDetailsActivity : BasicCollectionActivity(), TorvitecPurchaseUpdateListener,
    SyncService.OnSyncProgressListener {
    /**
     * Built by CollectionDetailsViewModelFactory with this activity, and read lazily, so the first
     * access in onResume creates it.
     */
    private val collectionDetailsViewModel: CollectionDetailsViewModel by viewModels {
        CollectionDetailsViewModelFactory(this)
    }
    private val syncService: SyncService by Delegates.instances()
    private val torvitecBillingService: TorvitecBillingService by Delegates.instances()
    /**
     * These views and the adapter stay null until setupPalettesAdapter runs from onResume, which
     * is why later uses go through ?. or !!.
     */
    protected var palettesAdapter: BasicPalettesAdapter? = null
    protected var emptyListEngage: ConstraintLayout? = null
    protected var recyclerView: RecyclerView? = null
    protected var recyclerViewContainer: SwipeRefreshLayout? = null
    private lateinit var binding: ActivityCollectionDetailsBinding
    /**
     * The helpers are kept so setupSwipeActions can detach the old pair before attaching a new
     * one, since it runs on every resume.
     */
    private var leftSwipeTouchHelper: EnhancedItemTouchHelper? = null
    private var rightSwipeTouchHelper: EnhancedItemTouchHelper? = null
    /**
     * Comes only from the intent extra, and the view model calls later use it with !!, so those
     * calls need it set before onResume.
     */
    var currentCollectionId: UUID? = null
    var currentCollection: Collection? = null

    override fun getMainView(): View = binding.rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCollectionDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val extras = intent.extras
        if (extras != null) {
            // The id arrives as a string and is parsed into a UUID here; every later lookup and
            // extra uses this parsed value.
            currentCollectionId = UUID.fromString(extras.getString("collection_id"))
            if (currentCollectionId == null) {
                finish()
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Loaded again on each resume, so edits made in the edit or create screens show up when
        // the user comes back.
        currentCollection = collectionDetailsViewModel.getCollectionForId(currentCollectionId!!)

        // If the collection is gone, for example deleted elsewhere, the screen closes before any
        // listener or view is set up.
        if (currentCollection == null) {
            finish()
            return
        }
        // Paired with the unregister in onPause, so purchase updates reach this screen only while
        // it is in the foreground.
        torvitecBillingService.registerPurchaseUpdateListener(this)

        title = currentCollection!!.name

        setupPalettesAdapter()
        // The pro entry is shown only while the premium subscription is not active.
        binding.fabMenu.setProVisible(
            !billingService.isSubscriptionActive(SettingsActivity.premiumSku)
        )
        setFabListeners()

        // A sync started by pull-to-refresh may still be running after a resume, and then the
        // spinner keeps showing.
        if (!syncService.isSyncInProgress) {
            recyclerViewContainer?.isRefreshing = false
        }
    }

    override fun onPause() {
        // Unregisters before super.onPause, mirroring the register after super.onResume.
        torvitecBillingService.unregisterPurchaseUpdateListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the sync listener if a pull-to-refresh sync did not reach 100 or an error before
        // the screen was destroyed.
        syncService.unregisterListener(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_collection_details_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit -> {
                // The toolbar opens the collection editor with edit_mode true, while the FAB edit
                // entry passes false.
                openCollectionEdit(true)
                true
            }
            R.id.action_rename -> {
                // The returned EditText is stored in collectionNameEditText, which the rename
                // dialog's last callback sets back to null.
                collectionNameEditText = showRenameDialog(currentCollection!!.name)
                true
            }
            R.id.action_delete -> {
                removeCollection()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The adapter callbacks route to toggleFavourite, openPalettePreview and openPaletteMenu, in
     * that order of arguments.
     */
    protected fun setupPalettesAdapter() {
        palettesAdapter = BasicPalettesAdapter(
            this,
            { palette -> toggleFavourite(palette.id) },
            { palette -> openPalettePreview(palette) },
            { palette -> openPaletteMenu(palette) }
        )
        this.recyclerView = binding.palettesList
        recyclerView!!.adapter = palettesAdapter
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // Item prefetch is switched off on the linear layout manager.
        recyclerView!!.layoutManager?.setItemPrefetchEnabled(false)
        recyclerView!!.itemAnimator = PaletteAnimator()
        recyclerViewContainer = binding.palettesListContainer
        // Pull-to-refresh is the only sync that passes this activity as listener, so only it
        // drives onProgress, onError and the spinner; the other syncData calls pass null.
        recyclerViewContainer?.setOnRefreshListener {
            syncService.syncData(this, this@CollectionDetailsActivity)
            logEvent("pull_to_refresh")
        }
        emptyListEngage = binding.emptyListEngage
        setupSwipeActions()
        displayPalettes()
    }

    /**
     * Progress values below 100 are ignored; at 100 the spinner stops, the collection is read
     * again, the list is redrawn, and the listener is removed so later syncs don't call back here.
     */
    override fun onProgress(progress: Int) {
        if (progress == 100) {
            recyclerViewContainer?.isRefreshing = false
            currentCollection = collectionDetailsViewModel.getCollectionForId(currentCollectionId!!)
            displayPalettes()
            syncService.unregisterListener(this)
        }
    }

    override fun onError(error: SyncService.SyncError) {
        // Only connection and disconnect errors show a snackbar, but every error stops the spinner
        // and unregisters the listener.
        if (error == SyncService.SyncError.CONNECTION_ERROR || error == SyncService.SyncError.DISCONNECTED) {
            showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_LONG)
        }
        recyclerViewContainer?.isRefreshing = false
        syncService.unregisterListener(this)
    }

    private fun displayPalettes() {
        // When palettes has size 0 the empty view replaces the list; a null collection or null
        // palettes makes the comparison false and falls through to the else branch.
        if (currentCollection?.palettes?.size == 0) {
            recyclerView?.visibility = View.GONE
            emptyListEngage?.visibility = View.VISIBLE
        } else {
            // The list is ordered by "name", and the swipe handlers look items up by position in
            // that same ordering, so both must sort the same way or a swipe would hit the wrong
            // palette.
            palettesAdapter?.submitList(currentCollection?.palettes?.sort("name")?.map { PaletteDto(it) } as MutableList<PaletteDto>)
            recyclerView?.visibility = View.VISIBLE
            emptyListEngage?.visibility = View.GONE
        }
    }

    protected fun setFabListeners() {
        with(binding.fabMenu) {
            setExpandable(true)
            setMenu(R.menu.menu_collection)
            // For example, with 5 entries and a collection that already holds every existing
            // palette, entry 0 is removed and 4 remain; a collection missing some palettes with 4
            // entries gets the menu inflated again.
            if (currentCollectionId != null && collectionDetailsViewModel.containsAllExistingPalettes(currentCollectionId!!) && menuItemsCount == 5) {
                removeMenuItem(0)
            } else if (currentCollectionId != null && !collectionDetailsViewModel.containsAllExistingPalettes(currentCollectionId!!)) {
                if (menuItemsCount == 4) {
                    setMenu(R.menu.menu_collection)
                }
            }
            // The edit entry opens the editor in non-edit mode; every other entry opens a creation
            // screen, with ManualActivity for unknown ids, and passes this collection's id under
            // the same "collection_id" key this activity reads.
            setItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_edit -> {
                        openCollectionEdit(false)
                        closeSilently()
                    }
                    else -> {
                        val targetIntent = when (item.itemId) {
                            R.id.action_new_manual -> Intent(this@CollectionDetailsActivity, ManualActivity::class.java)
                            R.id.action_new_image -> Intent(this@CollectionDetailsActivity, ImageActivity::class.java)
                            R.id.action_new_harmony -> Intent(this@CollectionDetailsActivity, ColorActivity::class.java)
                            R.id.action_new_advanced -> Intent(this@CollectionDetailsActivity, AdvancedActivity::class.java)
                            else -> Intent(this@CollectionDetailsActivity, ManualActivity::class.java)
                        }
                        targetIntent.putExtra("collection_id", currentCollectionId.toString())
                        startActivity(targetIntent)
                        closeSilently()
                    }
                }
            }
        }
    }

    /**
     * The change is saved, the list is redrawn at once, and the sync runs without a listener, so
     * the refresh spinner is not touched.
     */
    protected fun toggleFavourite(paletteId: UUID) {
        collectionDetailsViewModel.toggleFavourite(paletteId)
        reloadCollection()
        syncService.syncData(this, null)
    }

    /**
     * Only the link between palette and collection is removed; the palette itself stays.
     */
    protected fun removePaletteFromCollection(paletteId: UUID, collectionId: UUID) {
        collectionDetailsViewModel.removePaletteFromCollection(paletteId, collectionId)
        reloadCollection()
        syncService.syncData(this, null)
    }

    protected fun removePalette(palette: PaletteDto) {
        // On confirm the palette itself is deleted, synced and the list reloaded; the empty lambda
        // makes cancel do nothing.
        PaletteHelper.showDeleteConfirmation(this, palette.name, {
            collectionDetailsViewModel.deletePalette(this@CollectionDetailsActivity, palette.id)
            syncService.syncData(this, null)
            reloadCollection()
        }, {})
    }

    protected fun reloadCollection() {
        currentCollection = collectionDetailsViewModel.getCollectionForId(currentCollectionId!!)
        // Uses the same "name" ordering as displayPalettes, but leaves the visibility of the list
        // and empty view as they are.
        palettesAdapter?.submitList(currentCollection?.palettes?.sort("name")?.map { PaletteDto(it) } as MutableList<PaletteDto>)
    }

    /**
     * Each direction gets its own helper and callback, so each can have its own decoration,
     * threshold and action.
     */
    protected fun setupSwipeActions() {
        val leftSwipeHandler =
            object : AbstractSwipeGestureCallback(true, false) {

                override fun decorate(
                    decoratorBuilder: RecyclerViewSwipeDecorator.Builder,
                    viewHolder: RecyclerView.ViewHolder
                ) {
                    // The swipe background is red with a delete icon, and its overflow of padding
                    // plus corner radius lets it reach under the card's rounded edge.
                    val cardPadding = resources.getDimensionPixelSize(R.dimen.card_padding)
                    val cornerRadius = resources.getDimensionPixelSize(R.dimen.corner_radius)
                    decoratorBuilder.addSwipeLeftBackgroundColor(ContextCompat.getColor(this@CollectionDetailsActivity, R.color.red))
                        .addCornerRadius(TypedValue.COMPLEX_UNIT_PX, cornerRadius)
                        .addPadding(TypedValue.COMPLEX_UNIT_PX, cardPadding.toFloat(), cardPadding.toFloat(), cardPadding.toFloat())
                        .addSwipeLeftOverflow(TypedValue.COMPLEX_UNIT_PX, cardPadding + cornerRadius)
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_action)
                        .setIconHorizontalMargin(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.swipe_icon_margin))
                }

                override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder) {

                    // The adapter position indexes the name-sorted palettes, the same order
                    // submitted to the adapter, so it maps back to the swiped card.
                    val dto = currentCollection
                        ?.palettes
                        ?.sort("name")?.get(viewHolder.bindingAdapterPosition)
                    if (dto != null) {
                        // A left swipe removes the palette from this collection only; it is not
                        // deleted.
                        currentCollectionId?.let { removePaletteFromCollection(dto.id, it) }
                    }
                }

                override fun getSwipeDirs(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Returning 0 blocks swiping on rows bound by AdPaletteListAdapter; other rows
                    // use the parent's directions.
                    if (viewHolder.bindingAdapter is AdPaletteListAdapter) return 0
                    return super.getSwipeDirs(recyclerView, viewHolder)
                }

                override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder) {}
            }

        val rightSwipeHandler =
            object : AbstractSwipeGestureCallback(false, true) {
                // These hold the holder whose toggle is pending and its favourite value from
                // before the toggle, for the 500 ms until the toggle runs.
                var favViewHolder: RecyclerView.ViewHolder? = null
                var fav = false

                override fun decorate(
                    decoratorBuilder: RecyclerViewSwipeDecorator.Builder,
                    viewHolder: RecyclerView.ViewHolder
                ) {
                    var isFav = false
                    val bindingAdapterPosition = viewHolder.bindingAdapterPosition
                    // NO_POSITION is -1, so a holder without a bound position skips the lookup and
                    // keeps isFav false.
                    if (bindingAdapterPosition > RecyclerView.NO_POSITION) {
                        val dto = currentCollection
                            ?.palettes
                            ?.sort("name")?.get(bindingAdapterPosition)

                        if (dto != null) isFav = dto.favourite
                    }
                    // The swiped item shows the state it had before its toggle was scheduled
                    if (favViewHolder == viewHolder) isFav = fav

                    val cardPadding = resources.getDimensionPixelSize(R.dimen.card_padding)
                    val cornerRadius = resources.getDimensionPixelSize(R.dimen.corner_radius)
                    decoratorBuilder.addCornerRadius(TypedValue.COMPLEX_UNIT_PX, cornerRadius)
                        .addPadding(TypedValue.COMPLEX_UNIT_PX, cardPadding.toFloat(), cardPadding.toFloat(), cardPadding.toFloat())
                        .addSwipeRightOverflow(TypedValue.COMPLEX_UNIT_PX, cardPadding + cornerRadius)
                        .addSwipeRightBackgroundColor(ContextCompat.getColor(this@CollectionDetailsActivity, R.color.colorAccent))
                        .addSwipeRightActionIcon(
                            if (isFav) R.drawable.ic_remove_from_favourites_action else
                                R.drawable.ic_favourite_action
                        )
                        .setIconHorizontalMargin(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.swipe_icon_margin))
                }

                override fun getDefaultSwipeThreshold(): Float {
                    // Returns 0.1, so a short right swipe already counts as done.
                    return 0.1f
                }

                override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder) {}

                override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder) {
                    // The swipe is cancelled so the card springs back instead of leaving the list;
                    // only the favourite flag changes.
                    itemTouchHelper?.cancelSwipe(viewHolder)
                    val dto = currentCollection
                        ?.palettes
                        ?.sort("name")?.get(viewHolder.bindingAdapterPosition)
                    dto?.let { paletteDto ->
                        favViewHolder = viewHolder
                        fav = paletteDto.favourite
                        // The toggle waits 500 ms so the card can settle before the list is
                        // resubmitted; until then decorate shows the saved value, so the icon does
                        // not flip mid-animation.
                        viewHolder.itemView.postDelayed({
                            toggleFavourite(paletteDto.id)
                            favViewHolder = null
                        }, 500L)
                    }
                }

                override fun getSwipeDirs(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    if (viewHolder.bindingAdapter is AdPaletteListAdapter) return 0
                    return super.getSwipeDirs(recyclerView, viewHolder)
                }
            }

        // Passing null detaches the helpers from the previous resume, so repeated onResume calls
        // don't stack several helpers on one RecyclerView.
        leftSwipeTouchHelper?.attachToRecyclerView(null)
        rightSwipeTouchHelper?.attachToRecyclerView(null)
        val leftTouchHelper = EnhancedItemTouchHelper(leftSwipeHandler)
        leftTouchHelper.attachToRecyclerView(recyclerView)
        val rightTouchHelper = EnhancedItemTouchHelper(rightSwipeHandler)
        rightTouchHelper.attachToRecyclerView(recyclerView)
        leftSwipeTouchHelper = leftTouchHelper
        rightSwipeTouchHelper = rightTouchHelper
    }

    protected fun openPalettePreview(palette: PaletteDto) {
        val paletteIntent = Intent(this@CollectionDetailsActivity, PreviewActivity()::class.java)
        // The preview screen gets the palette id as a string under "palette_id".
        paletteIntent.putExtra("palette_id", palette.id.toString())
        startActivity(paletteIntent)
    }

    protected fun openPaletteMenu(palette: PaletteDto) {
        MaterialAlertDialogBuilder(this)
            .setTitle(palette.name)
            .setItems(if (palette.favourite) R.array.collection_palette_options_favourite else R.array.collection_palette_options_not_favourite) { _, which ->
                when (which) {
                    0 -> toggleFavourite(palette.id)
                    1 -> removePalette(palette)
                    2 -> removePaletteFromCollection(palette.id, currentCollectionId!!)
                }
            }.show()
    }

    private fun removeCollection() {
        // After confirmation the collection is removed and synced, and the screen closes since
        // nothing is left to show.
        CollectionHelper.showDeleteConfirmation(this, currentCollection!!.name) {
            collectionDetailsViewModel.removeCollection(currentCollectionId!!)
            syncService.syncData(this, null)
            finish()
        }
    }

    override fun showRenameDialog(currentName: String): EditText? {
        // The flag stays true while the dialog is open; the last callback clears it and drops the
        // stored EditText.
        isCollectionRenameVisible = true
        return CollectionHelper.showRenameDialog(
            this, currentName, getString(R.string.rename_collection),
            getString(R.string.rename), {
                // The title changes at once; the new name is then saved, synced and the list
                // reloaded.
                title = it
                collectionDetailsViewModel.renameCollection(currentCollectionId!!, it)
                syncService.syncData(this, null)
                reloadCollection()
            }
        ) { isCollectionRenameVisible = false; collectionNameEditText = null }
    }

    private fun openCollectionEdit(editMode: Boolean) {
        val collectionIntent = Intent(this@CollectionDetailsActivity, CollectionActivity()::class.java)
        // The editor gets this collection's id and, in edit_mode, whether it was opened from the
        // toolbar (true) or the FAB (false).
        collectionIntent.putExtra("collection_id", currentCollection!!.id.toString())
        collectionIntent.putExtra("edit_mode", editMode)
        startActivity(collectionIntent)
    }

    override fun onInAppProductPurchaseUpdate(
        isActive: Boolean,
        canPurchase: Boolean,
        purchaseDetails: InAppProductPurchase
    ) {
        // Not used
    }

    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription
    ) {
        // Only updates for the premium subscription change the FAB; the pro entry hides once it is
        // active.
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            binding.fabMenu.setProVisible(!isActive)
            // setFabListeners runs through runOnUiThread, so the menu is rebuilt on the main
            // thread.
            runOnUiThread { setFabListeners() }
        }
    }

    fun showSnackbar(message: String, duration: Int) {
        // Anchored to binding.rootView, the same view returned by getMainView.
        Snackbar.make(binding.rootView, message, duration).show()
    }

    private fun logEvent(event: String) {
        // Each event logged here carries the screen name "CollectionDetailsActivity" as a
        // parameter.
        val params = Bundle()
        params.putString("screen_name", "CollectionDetailsActivity")
        analyticsService.logEvent(event, params)
    }
}
