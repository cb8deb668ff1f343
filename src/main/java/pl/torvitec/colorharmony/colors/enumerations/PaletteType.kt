/*
 * Palette sources keyed by integer codes; fromInt throws NoSuchElementException on unknown codes.
 */
package pl.torvitec.colorharmony.colors.enumerations

enum class PaletteType(val value: Int) {
    HARMONIC(0), IMAGE(1), MANUAL(2), ADVANCED(3);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
