/*
 * Palette-edit view model for the image screen, built with a selected index of -1, an empty color
 * list and a requested color count of five.
 */
package pl.torvitec.colorharmony.ui.image

import androidx.lifecycle.MutableLiveData
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.common.viewmodels.PaletteEditViewModel

class ImageViewModel(val dataSource: DataSource) : PaletteEditViewModel(dataSource, -1) {
    val currentColors = MutableLiveData(listOf<Color>())
    val currentColorsQuantity = MutableLiveData(5)

    fun changeColors(colors: List<Color>) {
        // The list is replaced only while it holds a value; while it is null the call is ignored.
        if (currentColors.value != null) {
            currentColors.value = colors
        }
    }
}
