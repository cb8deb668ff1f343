/*
 * Holds the editable palette state for the advanced screen as LiveData: a list of AdvancedColor
 * values with a selected index, the images that colors were taken from, and two capped undo/redo
 * histories, one of whole palettes and one of single-color versions. Most list edits copy the
 * current value with toMutableList, change the copy and assign it back, so observers get a new
 * list instance. Edits that remove or move colors also shift selectedColor so it keeps pointing at
 * the same color where that color survives. Each history keeps a position pointer, and appending
 * after stepping back first discards the entries past that pointer. Because every write goes
 * through LiveData.value, these methods must run on the main thread.
 */
package pl.torvitec.colorharmony.ui.advanced

import androidx.lifecycle.MutableLiveData
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.ImageDto
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.ui.common.viewmodels.AlgorithmViewModel
import java.util.UUID
import kotlin.math.max

/**
 * The data source and the initial selected index are handed to AlgorithmViewModel, which owns
 * selectedColor, currentAlgorithm, currentAngle and angles.
 */
class AdvancedViewModel(override val dataSource: DataSource, selectedColor: Int) : AlgorithmViewModel(dataSource, selectedColor){



    val currentColors = MutableLiveData<List<AdvancedColor>>(listOf())
    val currentName = MutableLiveData<String>()
    val currentImageId = MutableLiveData<UUID>()
    val currentImageColors = MutableLiveData<List<Color>>(listOf())
    val currentImages = MutableLiveData<List<ImageDto>>(listOf())
    val currentAlgorithmColors = MutableLiveData<List<Color>>(listOf())
    val reorderActive = MutableLiveData<Boolean>(false)
    val isMovingSilently = MutableLiveData<Boolean>(false)
    val currentImageColorsQuantity = MutableLiveData<Int>(5)
    val currentImageMode = MutableLiveData<Mode>(Mode.RGB)
    val history =  MutableLiveData<List<Palette>>(listOf())
    val currentHistoryPosition = MutableLiveData<Int>(0)
    val colorHistory = MutableLiveData<List<AdvancedColor>>(listOf())
    val currentColorHistoryPosition = MutableLiveData<Int>(0)
    val resizedBitmaps = MutableLiveData<HashMap<UUID, String>>(HashMap())
    val imagesToRemove = MutableLiveData<List<String>>(listOf())
    /**
     * Applies to both histories: when an append makes a list 51 long, its oldest entry is dropped.
     */
    val maxHistorySize = 50
    /**
     * Set by addColor(AdvancedColor) even when the color list is null, and reset only by
     * clearColorHistory.
     */
    var addingNewColor = false

    init {
        currentAlgorithm.value = Algorithm.ANALOGOUS
        // Null when the angles value is null or has no ANALOGOUS entry.
        currentAngle.value = angles.value?.get(Algorithm.ANALOGOUS)
    }

    fun addColor(color: Color){
        // A plain Color becomes an AdvancedColor with an empty name and no image id.
        addColor(AdvancedColor("",color, null))
    }

    fun addColor(color: AdvancedColor){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            this.add(color)
            currentColors.value = this
        }
        addingNewColor = true
    }

    fun addColors(colors: List<Color>){
        addAdvancedColors(colors.map { color ->  AdvancedColor("",color, null) })
    }

    fun addAdvancedColors(colors: List<AdvancedColor>){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            this.addAll(colors)
            currentColors.value = this
        }
    }

    fun overwriteColors(colors: List<AdvancedColor>){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            this.clear()
            this.addAll(colors)
            currentColors.value = this
        }
    }

    fun overwriteImages(images: List<ImageDto>){
        val curr = currentImages.value?.toMutableList()
        curr?.apply {
            this.clear()
            this.addAll(images)
            currentImages.value = this
        }
    }

    fun updateColor(color: Color){
        updateColor(AdvancedColor("",color, null))
    }

    fun updateColor(color: AdvancedColor){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            // With an empty list or no selection nothing is replaced, but the unchanged copy is
            // still assigned, so observers are notified anyway.
            if(this.size > 0 && selectedColor.value != null){
                val previousColors = currentColors.value
                // The new value inherits the uuid of the color it replaces, so the slot keeps its
                // identifier.
                color.uuid = previousColors!![selectedColor.value!!].uuid
                this[selectedColor.value!!] = color
            }

            currentColors.value = this

        }
    }

    fun updateColor(color: Color, position: Int){
        updateColor(AdvancedColor("",color, null), position)
    }

    fun updateColor(color: AdvancedColor, position: Int){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            val previousColors = currentColors.value
            // No bounds check: a position outside the list throws IndexOutOfBoundsException before
            // anything is written.
            color.uuid = previousColors!![position].uuid
            // Writing at a position also makes it the selected color.
            selectedColor.value = position
            this[position] = color

            currentColors.value = this

        }
    }

    fun setColorName(name: String, position: Int){
        val colorAtPosition = currentColors.value?.get(position)
        colorAtPosition?.apply {
            // Only the name changes; color, imageId and mode come from the existing entry, and the
            // color becomes selected through updateColor.
            updateColor(AdvancedColor(name, color, this.imageId, this.mode), position)
        }
    }

    fun moveColor(from: Int, to: Int) {
        currentColors.value?.toMutableList()?.apply {
            // The target index applies to the list after removal: [A,B,C,D] moving 0 to 2 gives
            // [B,C,A,D].
            add(to, (removeAt(from)))
            currentColors.value = this
            // Needs a non-null selection; a null one throws here, after the reordered list has
            // already been published.
            val idx = selectedColor.value!!

            if (from == idx) { //przesunąłem moją zaznaczoną
                selectedColor.value = to
            } else if (to <= idx && idx < from) {
                selectedColor.value = idx + 1
            } else if (from + 1 <= idx && idx <= to) {
                selectedColor.value = idx - 1
            }
        }
    }

    fun changeImageColors(colors: List<Color>){
        if(currentColors.value != null){
            currentImageColors.value = colors

        }
    }

    fun removeColor(position: Int){
        val curr = currentColors.value?.toMutableList()
        curr?.apply {
            this.removeAt(position)

            currentColors.value = this
            val selectedIndex = selectedColor.value!!

            // With four colors and index 2 selected, removing 0 selects 1, removing 2 selects 1,
            // and removing 3 leaves 2; removing index 0 while it is selected keeps 0.
            if(position < selectedIndex){
                selectedColor.value = selectedIndex-1
            }
            else if(position == selectedIndex){
                selectedColor.value = max(0, position-1)
            }
        }
    }

    fun removeColor(color: Color){
        currentColors.value?.apply {
            // Colors are matched by hex, and only the first match is removed.
            val index = this.indexOfFirst { it.hex == color.hex }
            if(index >= 0){
                removeColor(index)
            }
        }
    }

    fun removeColors(colors: List<Color>){
        if(currentColors.value != null){
            // Each call removes one match, so removing two colors with the same hex requires
            // listing that hex twice.
            for(color in colors){
                removeColor(color)
            }
        }
    }

    /**
     * Empties the list without touching selectedColor.
     */
    fun removeColors(){
        currentColors.value?.toMutableList()?.apply {
            this.removeAll { true }

            currentColors.value = this
        }
    }

    fun selectColor(position: Int){
        selectedColor.value = position
    }


    /**
     * Upserts the entry whose id equals currentImageId, storing the current quantity and mode, or
     * 5 and RGB when those values are null.
     */
    fun addOrUpdateCurrentImage(){
        val curr = currentImages.value?.toMutableList()
        curr?.apply {
            val idx = this.indexOfFirst {
                it.id == currentImageId.value
            }
            if(idx >= 0){
                this[idx] = ImageDto(currentImageId.value, currentImageColorsQuantity.value ?: 5, currentImageMode.value ?: Mode.RGB)
            }
            else{
                this.add(ImageDto(currentImageId.value, currentImageColorsQuantity.value ?: 5, currentImageMode.value ?: Mode.RGB))
            }
            currentImages.value = this
        }
    }

    fun removeCurrentImage(){
        val curr = currentImages.value?.toMutableList()
        curr?.apply {
            val idx = this.indexOfFirst {
                it.id == currentImageId.value
            }
            if(idx >= 0){
                this.removeAt(idx)
            }
            currentImages.value = this
        }


        // Cleared even when no image entry matched.
        currentImageId.value = null
    }

    fun removeColorsConnectedToImage(imageId: UUID){
        currentColors.value?.toMutableList()?.apply {
            // As in removeColor: the selection follows its color, or moves to the nearest color
            // kept before it, or to index 0.
            val keptUpToSelection = this.take(selectedColor.value!! + 1).count { it.imageId != imageId }
            // Example: [X,A,Y,B] with X and Y from the image and B selected (3) counts A and B, so
            // the selection becomes 1, B's index in [A,B]; with Y selected (2) only A is counted,
            // giving 0.
            this.removeAll { it.imageId == imageId }
            currentColors.value = this.toMutableList()
            selectedColor.value = max(0, keptUpToSelection - 1)
        }
    }

    fun clearImageId(imageId: UUID){
        currentColors.value?.toMutableList()?.apply {
            // The AdvancedColor objects are shared with the previous list value, so clearing
            // imageId here also changes that old list's elements.
            this.forEach { color ->
                if(color.imageId == imageId){
                    color.imageId = null
                }
            }

            currentColors.value = this
        }
    }

    fun setReorderActive(reorderActive: Boolean){
        this.reorderActive.value = reorderActive
    }

    fun selectedColorIndex(): Int {
        // Returns -1 during reordering, so currentlySelectedColor yields null through getOrNull.
        return if (reorderActive.value!!) -1 else selectedColor.value!!
    }

    val currentlySelectedColor : AdvancedColor? get() {
        return currentColors.value?.getOrNull(selectedColorIndex())
    }

    fun findColorPosition(color: Color, mode: Mode = Mode.RGB): Int {
        currentColors.value?.apply {
            // In RAL mode colors are compared by their RAL hex, otherwise by their own hex; the
            // return exits findColorPosition at the first match.
            if (mode == Mode.RAL) {
                forEachIndexed { index, c ->
                    if (c.ral.hex == color.ral.hex) {
                        return index
                    }
                }
            } else {
                forEachIndexed { index, c ->
                    if (c.hex == color.hex) {
                        return index
                    }
                }
            }
        }
        return -1
    }

    //region History
    fun isPreviousAvailable(): Boolean {
        return (currentHistoryPosition.value ?: 0) > 0
    }

    fun isNextAvailable(): Boolean {
        // Throws if history is null; with an empty history the bound is -1, so the result is
        // false.
        return (currentHistoryPosition.value ?: 0) < (history.value?.size!! - 1)
    }

    fun getPreviousPalette(): Palette? {
        if(isPreviousAvailable()){
            currentHistoryPosition.value = currentHistoryPosition.value?.minus(1)
        }
        // At the first entry the pointer stays and that entry is returned again; on an empty
        // history get(0) throws.
        return history.value?.get(currentHistoryPosition.value ?: 0)
    }

    fun getNextPalette(): Palette? {
        if(isNextAvailable()){
            currentHistoryPosition.value = currentHistoryPosition.value?.plus(1)
        }

        return history.value?.get(currentHistoryPosition.value ?: 0)
    }

    fun clearSubsequentHistoryVersion(){
        if(history.value!!.isNotEmpty()){
            // Keeps entries 0 through the pointer: five entries with the pointer at 2 leave three.
            history.value = history.value?.subList(0, (currentHistoryPosition.value ?: 0) + 1)
        }
    }

    fun addNextHistoryVersion(palette: Palette){
        val list = history.value?.toMutableList()!!
        // An append equal to the palette at the pointer is ignored, so repeated saves of the same
        // state add no entry.
        if(list.isNotEmpty() && palette == list[currentHistoryPosition.value ?: 0]){
            return
        }
        // Trimming before appending drops the redo branch once a new palette follows an undo.
        clearSubsequentHistoryVersion()

        history.value?.toMutableList()?.apply {
            this.add(palette)
            if(this.size > maxHistorySize) this.removeAt(0)
            history.value = this
            // The pointer moves to the newest entry: 50 entries at position 49 plus one append
            // gives 51, trimmed to 50, with the pointer still at 49.
            currentHistoryPosition.value = history.value!!.size - 1
        }
    }

    fun isPreviousColorAvailable(): Boolean {
        return (currentColorHistoryPosition.value ?: 0) > 0
    }

    fun isNextColorAvailable(): Boolean {
        return (currentColorHistoryPosition.value ?: 0) < (colorHistory.value?.size!! - 1)
    }

    fun getPreviousColor(): AdvancedColor? {
        if(isPreviousColorAvailable()){
            currentColorHistoryPosition.value = currentColorHistoryPosition.value?.minus(1)
        }
        return colorHistory.value?.get(currentColorHistoryPosition.value ?: 0)
    }

    fun getNextColor(): AdvancedColor? {
        if(isNextColorAvailable()){
            currentColorHistoryPosition.value = currentColorHistoryPosition.value?.plus(1)
        }

        return colorHistory.value?.get(currentColorHistoryPosition.value ?: 0)
    }

    fun clearSubsequentColorHistoryVersion(){
        if(colorHistory.value!!.isNotEmpty()){
            colorHistory.value = colorHistory.value?.subList(0, (currentColorHistoryPosition.value ?: 0) + 1)
        }
    }

    fun addNextColorHistoryVersion(color: AdvancedColor){
        val list = colorHistory.value?.toMutableList()!!
        // Duplicates are detected with areContentsTheSame rather than equals.
        if(list.isNotEmpty() && color.areContentsTheSame(list[currentColorHistoryPosition.value ?: 0])){
            return
        }

        clearSubsequentColorHistoryVersion()

        colorHistory.value?.toMutableList()?.apply {
            // Each appended version takes the uuid of the first entry, so all versions in the
            // color history share one identifier.
            if(this.isNotEmpty()) color.uuid = this[0].uuid
            this.add(color)
            if(this.size > maxHistorySize) this.removeAt(0)
            colorHistory.value = this
            currentColorHistoryPosition.value = colorHistory.value!!.size - 1
        }
    }

    fun clearColorHistory(){
        colorHistory.value = listOf()
        currentColorHistoryPosition.value = 0
        // Also ends the new-color state set by addColor.
        addingNewColor = false
    }
    //endregion

    fun markImageForRemoval(id: String){
        imagesToRemove.value?.toMutableList()?.apply {
            // The id is appended even when it is already marked.
            this.add(id)
            imagesToRemove.value = this
        }
    }

    fun unmarkImageForRemoval(id: String){
        imagesToRemove.value?.apply {
            val idx = indexOfFirst { it == id }
            if(idx >= 0){
                val curr = toMutableList()
                // Only the first occurrence is removed, so an id marked twice stays marked after
                // one call.
                curr.removeAt(idx)
                imagesToRemove.value = curr
            }
        }
    }

    fun isImageMarkedForRemoval(id: String): Boolean {
        imagesToRemove.value?.apply {
            // Matches any marked entry that contains id as a substring, not only entries equal to
            // it.
            val imageUUID = find { it.indexOf(id) >= 0 }
            return imageUUID.isNullOrEmpty().not()
        }

        return false
    }
}
