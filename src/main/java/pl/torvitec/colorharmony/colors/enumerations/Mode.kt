/*
 * Color modes keyed by integer codes; fromInt throws on unknown codes.
 */
package pl.torvitec.colorharmony.colors.enumerations

enum class Mode(val value: Int) {
    RGB(0), HSV(1), CMYK(2), RAL(3);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
