/*
 * Holds the data source and passes palettes straight to it, returning the UUID that the data
 * source's addPalette gives back.
 */
package pl.torvitec.colorharmony.ui.aco

import androidx.lifecycle.ViewModel

import java.util.UUID

import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.Palette

class AcoViewModel(
    private val dataSource: DataSource
) : ViewModel(){

    fun addPalette(palette: Palette) : UUID{
        return dataSource.addPalette(palette)
    }

}
