/*
 * Base fragment for screens that list saved colour palettes: it wires a palette adapter
 * (optionally chained with an ad adapter) to a view model's live list, and offers swipe, tap and
 * menu actions on each row. Swipe-left deletes after a confirmation, and swipe-right or the row
 * menu toggles the favourite flag; each change is followed by a background sync. Pull-to-refresh
 * starts a sync with this fragment as the progress listener, and the listener callbacks stop the
 * spinner and unregister. Subclasses supply the view model and the views, call
 * setupPalettesAdapter once the views exist, and may call setFabListeners. onResume rebuilds the
 * whole setup when the Realm wrapper reports it was closed.
 */
package pl.torvitec.colorharmony.ui.common.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.EnhancedItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID
import org.ligi.snackengage.SnackEngage
import org.ligi.snackengage.conditions.AfterNumberOfOpportunities
import org.ligi.snackengage.conditions.NeverAgainWhenClickedOnce
import org.ligi.snackengage.conditions.WithLimitedNumberOfTimes
import org.ligi.snackengage.snacks.TranslateSnack
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.ColorActivity
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.MainActivity
import pl.torvitec.colorharmony.ManualActivity
import pl.torvitec.colorharmony.PreviewActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.data.RealmWrapper
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.common.BasicPalettesAdapter
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.colorharmony.ui.common.interfaces.PaletteList
import pl.torvitec.colorharmony.ui.common.viewmodels.PaletteListViewModel
import pl.torvitec.colorharmony.ui.common.views.FabMenuCoordinatorLayout
import pl.torvitec.colorharmony.ui.engage.MinQuantity
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.ui.commons.recyclerview.AbstractSwipeGestureCallback
import pl.torvitec.ui.commons.recyclerview.RecyclerViewSwipeDecorator

/**
 * Subclasses provide palettesViewModel and assign the nullable view fields before calling
 * setupPalettesAdapter, since most steps here quietly skip null views.
 */
abstract class PaletteListFragment : Fragment(), PaletteList, SyncService.OnSyncProgressListener {
    override lateinit var palettesAdapter: BasicPalettesAdapter

    protected val realm: RealmWrapper by Delegates.instances()
    protected val dataSource: DataSource by Delegates.instances()
    protected val configuration: Configuration by Delegates.instances()
    protected val syncService: SyncService by Delegates.instances()
    protected val analyticsService: FirebaseAnalytics by Delegates.instances()
    /**
     * Every observer, swipe lookup and menu action reads palettes from this view model's live
     * data, so rows are found by index into its current value.
     */
    protected abstract val palettesViewModel: PaletteListViewModel

    override var recyclerView: RecyclerView? = null
    override var recyclerViewContainer: SwipeRefreshLayout? = null
    override var emptyListEngage: ConstraintLayout? = null
    protected var fabMenu: FabMenuCoordinatorLayout? = null

    /**
     * Kept so onResume can rebuild the adapter with the same ad choice after Realm is closed.
     */
    protected var adVisible: Boolean = false

    protected lateinit var rootView: View

    protected lateinit var adapter: ConcatAdapter

    /**
     * Held so a later setupSwipeActions call can detach the previous helpers before attaching new
     * ones.
     */
    private var deleteTouchHelper: EnhancedItemTouchHelper? = null
    private var heartTouchHelper: EnhancedItemTouchHelper? = null

    protected fun setupPalettesAdapter(root: View, adVisible: Boolean) {
        this.adVisible = adVisible
        adapter = setupPalettesAdapter(
            requireContext(),
            root,
            adVisible and (configuration.getBoolean("admobLoadAd") == true),
            { palette -> toggleFavourite(palette.id) },
            { palette -> openPalettePreview(palette) },
            { palette -> openPaletteMenu(palette) })

        setupSwipeActions()
        // Observers are removed first so that calling this setup again, as onResume does, does not
        // stack several observers on the same live data.
        palettesViewModel.palettesLiveData?.removeObservers(this)
        palettesViewModel.palettesLiveData?.observe(this) { palettes ->
            if (palettes == null || palettesAdapter == null) {
                return@observe
            }

            // Updates that arrive while a swipe or removal animation is still running are skipped;
            // the list catches up on the next emission.
            if (recyclerView?.itemAnimator?.isRunning == false) {
                if (palettes.isEmpty()) {
                    // An empty result clears the adapter and swaps the list container for the
                    // empty-state view, so the refresh container is hidden as well.
                    palettesAdapter?.submitList(null)
                    recyclerViewContainer?.visibility = View.GONE
                    emptyListEngage?.visibility = View.VISIBLE
                } else {
                    // Each model is wrapped in a PaletteDto before it reaches the adapter.
                    palettesAdapter?.submitList(palettes.map { PaletteDto(it) })
                    recyclerViewContainer?.visibility = View.VISIBLE
                    emptyListEngage?.visibility = View.GONE
                }
            }
        }

        recyclerViewContainer?.setOnRefreshListener {
            // Passing this fragment as listener routes progress to onProgress and failures to
            // onError, which end the refresh spinner.
            syncService.syncData(requireContext(), this)
            logEvent("pull_to_refresh")
        }
    }

    override fun onProgress(progress: Int) {
        // Only the final value of 100 ends the refresh; intermediate progress is ignored.
        if (progress == 100) {
            recyclerViewContainer?.isRefreshing = false
            syncService.unregisterListener(this)
        }
    }

    override fun onError(error: SyncService.SyncError) {
        // Only connection and disconnection errors show a message; any other error just stops the
        // spinner and unregisters.
        if (error == SyncService.SyncError.CONNECTION_ERROR || error == SyncService.SyncError.DISCONNECTED) {
            (activity as MainActivity).showSnackbar(getString(R.string.something_went_wrong_text), 0)
        }
        recyclerViewContainer?.isRefreshing = false
        syncService.unregisterListener(this)
    }

    protected fun setupSwipeActions() {
        // The delete callback acts only on left swipes, and its right-swipe handler is empty.
        val deleteItemGesture = object : AbstractSwipeGestureCallback(true, false) {
            override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder) {
                // bindingAdapterPosition is the row's index inside the palette adapter rather than
                // the concatenated list, so an ad row placed first does not shift the lookup.
                palettesViewModel.palettesLiveData?.value?.get(viewHolder.bindingAdapterPosition)?.let { palette ->
                    PaletteHelper.showDeleteConfirmation(requireContext(), palette.name,
                        { deletePalette(palette.id) }, {
                            // Dismissing the confirmation cancels the swipe so the row slides back
                            // instead of staying swiped away.
                            itemTouchHelper?.cancelSwipe(viewHolder)
                        })
                }
            }

            override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder) {
                // not supported
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (viewHolder.bindingAdapter is AdPaletteListAdapter) {
                    // Returning 0 allows no swipe direction, so ad rows cannot be swiped.
                    return 0
                }
                return super.getSwipeDirs(recyclerView, viewHolder)
            }

            override fun decorate(
                decoratorBuilder: RecyclerViewSwipeDecorator.Builder,
                viewHolder: RecyclerView.ViewHolder,
            ) {
                val cardPadding = requireContext().resources.getDimensionPixelSize(R.dimen.card_padding)
                val cornerRadius = requireContext().resources.getDimensionPixelSize(R.dimen.corner_radius)

                decoratorBuilder
                    .addSwipeLeftBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red))
                    .addCornerRadius(0, cornerRadius)
                    .addPadding(
                        0,
                        cardPadding.toFloat(),
                        cardPadding.toFloat(),
                        cardPadding.toFloat()
                    )
                    .addSwipeLeftOverflow(0, cardPadding + cornerRadius)
                    .addSwipeLeftActionIcon(R.drawable.ic_delete_action)
                    .setIconHorizontalMargin(
                        0,
                        requireContext().resources.getDimensionPixelSize(R.dimen.swipe_icon_margin)
                    )
            }
        }

        // favViewHolder and fav remember the row just swiped and its favourite state from before
        // the toggle, so its icon does not flip while the row animates back.
        val heartItemGesture = object : AbstractSwipeGestureCallback(false, true) {
            var favViewHolder: RecyclerView.ViewHolder? = null
            var fav = false

            override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder) {
                // not supported
            }

            override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder) {
                // The row is sent back at once, and the toggle runs 500 ms later so the state
                // change does not cut across the return animation.
                itemTouchHelper?.cancelSwipe(viewHolder)
                palettesViewModel.palettesLiveData?.value?.get(viewHolder.bindingAdapterPosition)?.let { palette ->
                    favViewHolder = viewHolder
                    fav = palette.favourite
                    viewHolder.itemView.postDelayed({
                        toggleFavourite(palette.id)
                        // Cleared only if no later swipe has replaced the remembered holder in the
                        // meantime.
                        if (favViewHolder == viewHolder) {
                            favViewHolder = null
                        }
                    }, 500)
                }
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (viewHolder.bindingAdapter is AdPaletteListAdapter) {
                    return 0
                }
                return super.getSwipeDirs(recyclerView, viewHolder)
            }

            override fun decorate(
                decoratorBuilder: RecyclerViewSwipeDecorator.Builder,
                viewHolder: RecyclerView.ViewHolder,
            ) {
                val position = viewHolder.bindingAdapterPosition
                // RecyclerView.NO_POSITION is -1, so a holder that is not bound to an adapter
                // position is drawn as not favourite.
                val isFavourite: Boolean = if (position > RecyclerView.NO_POSITION) {
                    palettesViewModel.palettesLiveData?.value?.get(position)?.favourite ?: false
                } else {
                    false
                }
                // The holder that was just swiped keeps the state from before the toggle
                val fav: Boolean = if (viewHolder == favViewHolder) {
                    this.fav
                } else {
                    isFavourite
                }
                val cardPadding = requireContext().resources.getDimensionPixelSize(R.dimen.card_padding)
                val cornerRadius = requireContext().resources.getDimensionPixelSize(R.dimen.corner_radius)

                decoratorBuilder
                    .addCornerRadius(0, cornerRadius)
                    .addPadding(
                        0,
                        cardPadding.toFloat(),
                        cardPadding.toFloat(),
                        cardPadding.toFloat()
                    )
                    .addSwipeRightOverflow(0, cardPadding + cornerRadius)
                    .addSwipeRightBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    .addSwipeRightActionIcon(
                        if (fav) {
                            R.drawable.ic_remove_from_favourites_action
                        } else {
                            R.drawable.ic_favourite_action
                        }
                    )
                    .setIconHorizontalMargin(
                        0,
                        requireContext().resources.getDimensionPixelSize(R.dimen.swipe_icon_margin)
                    )
            }

            // This callback returns 0.1f as its swipe threshold, while the delete callback keeps
            // the base class value.
            override fun getDefaultSwipeThreshold() = 0.1f
        }
        // Detaching first prevents repeated setup calls from leaving two sets of swipe handlers on
        // the same RecyclerView.
        deleteTouchHelper?.attachToRecyclerView(null)
        heartTouchHelper?.attachToRecyclerView(null)
        deleteTouchHelper = EnhancedItemTouchHelper(deleteItemGesture).also { it.attachToRecyclerView(recyclerView) }
        heartTouchHelper = EnhancedItemTouchHelper(heartItemGesture).also { it.attachToRecyclerView(recyclerView) }
    }

    protected fun openPalettePreview(palette: PaletteDto) {
        val intent = Intent(context, PreviewActivity().javaClass)
        // The preview screen receives the palette id as a string under the palette_id extra.
        intent.putExtra("palette_id", palette.id.toString())
        startActivity(intent)
    }

    protected fun openPaletteMenu(palette: PaletteDto) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(palette.name)
            .setItems(if (palette.favourite) R.array.palette_options_favourite else R.array.palette_options_not_favourite) { _, which ->
                when (which) {
                    0 -> toggleFavourite(palette.id)
                    1 -> {
                        // Delete from the menu uses the same confirmation as the swipe; dismissing
                        // it does nothing because no row was swiped.
                        PaletteHelper.showDeleteConfirmation(requireContext(), palette.name,
                            { deletePalette(palette.id) }, {})
                    }
                }
            }
            .show()
    }

    protected fun setFabListeners(favourites: Boolean) {
        // fabMenu must be assigned before this is called, because each access here uses a non-null
        // assertion.
        fabMenu!!.setExpandable(true)
        fabMenu!!.setItemClickListener { item ->
            val intent = when (item.itemId) {
                R.id.action_new_harmony -> Intent(context, ColorActivity::class.java)
                R.id.action_new_manual -> Intent(context, ManualActivity::class.java)
                R.id.action_new_advanced -> Intent(context, AdvancedActivity::class.java)
                R.id.action_new_image -> Intent(context, ImageActivity::class.java)
                else -> Intent(context, ManualActivity::class.java)
            }
            // The favourites flag is forwarded to whichever editor is opened.
            intent.putExtra("favourites", favourites)
            startActivity(intent)

            fabMenu!!.closeSilently()
        }
    }

    protected fun toggleFavourite(paletteId: UUID) {
        palettesViewModel.toggleFavourite(paletteId)
        // The sync is started with no listener, so it neither updates nor stops the refresh
        // spinner; it is skipped when the fragment is detached.
        context?.let { syncService.syncData(it, null) }
    }

    protected fun deletePalette(paletteId: UUID) {
        // The view model needs a context for the delete, so requireContext here throws if the
        // fragment is detached, unlike the sync call below.
        palettesViewModel.deletePalette(requireContext(), paletteId)
        context?.let { syncService.syncData(it, null) }
    }

    protected fun updateSnack() {
        // A new engagement snack is built on every resume and anchored to the FAB menu, which must
        // be non-null by then.
        val builder = SnackEngage.from(fabMenu!!)
        val snack = TranslateSnack("http://translate.example/collaboration/project?id=YOUR_PROJECT_ID")
            .overrideTitleText(getString(R.string.snack_translate_title))
            .overrideActionText(getString(R.string.snack_translate_action))
            .withDuration(-2)

        builder.withSnack(
            snack.withConditions(
                AfterNumberOfOpportunities(62),
                MinQuantity(10, palettesViewModel.palettesLiveData?.value?.size ?: 0),
                WithLimitedNumberOfTimes(5),
                NeverAgainWhenClickedOnce()
            )
        )
        val engage = builder.build()
        engage.engageWhenAppropriate()
    }

    override fun onResume() {
        super.onResume()
        updateSnack()

        // A closed Realm invalidates the live results, so they are cleared, the view model
        // reloads, and the adapter, observer and swipe helpers are rebuilt from rootView.
        if (realm.isClosed()) {
            dataSource.clearLiveResults()
            palettesViewModel.refresh()
            // adVisible already holds the caller's choice; setupPalettesAdapter combines it with
            // the configuration flag again when building the adapter.
            setupPalettesAdapter(rootView, adVisible and (configuration.getBoolean("admobLoadAd") == true))
        }

        if (!syncService.isSyncInProgress) {
            // A spinner left on while no sync is running, for instance one that ended while the
            // screen was paused, is cleared here.
            recyclerViewContainer?.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops the sync service from calling back into a fragment whose views are
        // gone.
        syncService.unregisterListener(this)
    }

    private fun logEvent(name: String) {
        val bundle = Bundle()
        // Every event logged from here carries the same screen name, whichever subclass logs it.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PaletteListFragment")
        analyticsService.logEvent(name, bundle)
    }
}

/**
 * Same key as the extra put on editor intents in setFabListeners.
 */
const val FAVOURITES = "favourites"
