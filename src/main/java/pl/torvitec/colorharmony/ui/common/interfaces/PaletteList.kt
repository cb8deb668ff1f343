/*
 * Lets a screen wire up its palette list in one call. Implementers hold the adapter and view
 * references, and setupPalettesAdapter fills them from a root view. The list puts an ad adapter
 * ahead of the palette adapter, joined in one ConcatAdapter, with a vertical linear layout and a
 * custom item animator. The returned adapter gives callers both parts.
 */
package pl.torvitec.colorharmony.ui.common.interfaces

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.ui.common.BasicPalettesAdapter
import pl.torvitec.colorharmony.ui.common.adapters.AdPaletteListAdapter
import pl.torvitec.colorharmony.ui.common.animators.PaletteAnimator

interface PaletteList {

    var palettesAdapter: BasicPalettesAdapter
    var recyclerViewContainer: SwipeRefreshLayout?
    var recyclerView: RecyclerView?
    var emptyListEngage: ConstraintLayout?

    fun setupPalettesAdapter(
        context: Context,
        root: View,
        adVisible: Boolean,
        onFavouriteClick: (PaletteDto) -> Unit,
        onClick: (PaletteDto) -> Unit,
        onLongClick: (PaletteDto) -> Unit,
    ): ConcatAdapter {
        palettesAdapter = BasicPalettesAdapter(context, onFavouriteClick, onClick, onLongClick)

        recyclerView = root.findViewById(R.id.palettes_list)
        recyclerViewContainer = root.findViewById(R.id.palettes_list_container)
        emptyListEngage = root.findViewById(R.id.empty_list_engage)

        // The ad adapter comes first, so its items sit above the palettes. context must be an
        // Activity, or the cast throws.
        val concatPaletteListWithAdsAdapter = ConcatAdapter(
            AdPaletteListAdapter(context as Activity, adVisible),
            palettesAdapter
        )
        // The !! calls need palettes_list to exist in root; if it is missing, they throw a
        // NullPointerException.
        recyclerView!!.adapter = concatPaletteListWithAdsAdapter
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager?.isItemPrefetchEnabled = false
        recyclerView!!.itemAnimator = PaletteAnimator()

        return concatPaletteListWithAdsAdapter
    }

}
