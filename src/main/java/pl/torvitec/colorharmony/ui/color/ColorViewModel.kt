/*
 * Algorithm view model for the single-color screen, which also holds the color currently shown as
 * observable data with no value at first.
 */
package pl.torvitec.colorharmony.ui.color

import androidx.lifecycle.MutableLiveData
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.common.viewmodels.AlgorithmViewModel

class ColorViewModel(dataSource: DataSource) : AlgorithmViewModel(dataSource, 2) {

    override val dataSource: DataSource = dataSource

    val currentColor: MutableLiveData<Color> = MutableLiveData()
}
