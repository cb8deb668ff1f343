/*
 * Lists the color-harmony algorithms, each tied to a stored integer code, an icon drawable and a
 * display-name string resource, and maps a stored code back to its constant.
 */
package pl.torvitec.colorharmony.colors.enumerations

import pl.torvitec.colorharmony.R

enum class Algorithm(val value: Int, val drawableId: Int, val nameId: Int) {
    AUTOMATIC(0, R.drawable.ic_automatic, R.string.automatic),
    ANALOGOUS(1, R.drawable.ic_analogous, R.string.analogous),
    MONOCHROMATIC(2, R.drawable.ic_monochromatic, R.string.monochromatic),
    TRIAD(3, R.drawable.ic_triad, R.string.triad),
    TETRADIC(4, R.drawable.ic_tetradic, R.string.tetradic),
    PENTAGON(5, R.drawable.ic_pentagon, R.string.pentagram),
    COMPLIMENTARY(6, R.drawable.ic_complementary, R.string.complimentary),
    COMPLIMENTARY_LEFT(7, R.drawable.ic_left_complementary, R.string.left_complimentary),
    COMPLIMENTARY_RIGHT(8, R.drawable.ic_right_complementary, R.string.right_complimentary),
    COMPLIMENTARY_SPLIT(9, R.drawable.ic_split_complementary, R.string.split_complimentary);


    companion object {
        /**
         * Scans every constant for a matching code; an unknown code throws NoSuchElementException
         * instead of returning null.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
