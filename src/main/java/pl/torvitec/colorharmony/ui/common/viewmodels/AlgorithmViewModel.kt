/*
 * Keeps the state of a harmony-algorithm picker on top of palette editing: a list of every
 * algorithm with at most one marked selected, the current algorithm and angle, and a default angle
 * per algorithm. The init block builds the list with nothing selected and fills the angle map.
 * selectAlgorithm then sets the current values and moves the selected flag by publishing a new
 * list.
 */
package pl.torvitec.colorharmony.ui.common.viewmodels

import androidx.lifecycle.MutableLiveData
import java.util.EnumMap
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.color.AlgorithmSelection

open class AlgorithmViewModel(open val dataSource: DataSource, selectedColor: Int = 0) : PaletteEditViewModel(dataSource, selectedColor) {
    val algorithmsLiveData: MutableLiveData<List<AlgorithmSelection>>
    val currentAlgorithm: MutableLiveData<Algorithm> = MutableLiveData(Algorithm.AUTOMATIC)
    /**
     * Starts at 180 apart from the per-algorithm map; selectAlgorithm keeps the previous value
     * when given a null angle.
     */
    val currentAngle: MutableLiveData<Int> = MutableLiveData(180)
    /**
     * Must stay above the init block: init calls updateAngle, which does nothing while this value
     * is null.
     */
    val angles: MutableLiveData<EnumMap<Algorithm, Int>> = MutableLiveData(EnumMap<Algorithm, Int>((Algorithm::class.java)))

    init {
        val algorithmArrays = Algorithm.values().map { AlgorithmSelection(it, false) }.toMutableList()

        algorithmsLiveData = MutableLiveData(algorithmArrays)

        // Default angle per algorithm
        Algorithm.values().forEach {
            when(it) {
                Algorithm.ANALOGOUS -> updateAngle(it, 30)
                Algorithm.TETRADIC -> updateAngle(it, 25)
                else -> updateAngle(it, 0)
            }
        }
    }

    fun updateAngle(algorithm: Algorithm, angle: Int) {
        // The same EnumMap is changed in place and then set again, so observers are still notified
        // of the change.
        angles.value?.let {
            it[algorithm] = angle
            angles.value = it
        }

    }

    fun selectAlgorithm(algorithmSelection: AlgorithmSelection, angle: Int?) {
        val algorithms = algorithmsLiveData.value

        currentAlgorithm.value = algorithmSelection.algorithm
        if (angle != null) currentAngle.value = angle
        if (algorithms != null) {
            // A copy is published so observers get a new list; entries are replaced rather than
            // mutated.
            val newAlgorithms = algorithms.toMutableList()
            val oldIndex = algorithms.indexOfFirst { it.algorithm == algorithmSelection.algorithm }
            val selectedIndex = algorithms.indexOfFirst { it.selected }

            // Re-selecting the selected algorithm leaves the list as is, though the current
            // algorithm and angle were already set. For example, with [A selected, B] and B
            // chosen, index 0 becomes unselected and index 1 selected.
            if (selectedIndex == oldIndex) return

            if (selectedIndex >= 0) newAlgorithms[selectedIndex] = AlgorithmSelection(
                newAlgorithms[selectedIndex].algorithm,
                false
            )
            newAlgorithms[oldIndex] = AlgorithmSelection(algorithmSelection.algorithm, true)
            algorithmsLiveData.value = newAlgorithms
        }
    }
}
