/*
 * Shows favourite palettes through the shared palette-list fragment, backed by a favourites view
 * model. onCreateView inflates the favourites layout, hands it to the base adapter setup and wires
 * the floating action menu.
 */
package pl.torvitec.colorharmony.ui.favourites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.fragments.PaletteListFragment

class FavouritesFragment: PaletteListFragment() {

    /**
     * viewModels runs this factory lambda only on first access, and requireContext() there throws
     * if the fragment is not attached.
     */
    override val palettesViewModel: FavouritesViewModel by viewModels {
        FavouritesViewModelFactory(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_favourites, container, false)

        setupPalettesAdapter(rootView, false)
        fabMenu = rootView.findViewById(R.id.fab_menu)
        setFabListeners(true)

        return rootView
    }
}
