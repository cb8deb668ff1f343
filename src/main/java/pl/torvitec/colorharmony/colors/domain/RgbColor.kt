package pl.torvitec.colorharmony.colors.domain

/**
 * A color as its red, green and blue channels, each 0..255.
 */
class RgbColor {
    val r : Int
    val g : Int
    val b : Int

    constructor(r: Int, g: Int, b: Int) {
        this.r = r
        this.g = g
        this.b = b
    }

    constructor(color: Int) {
        this.r = android.graphics.Color.red(color)
        this.g = android.graphics.Color.green(color)
        this.b = android.graphics.Color.blue(color)
    }

    /**
     * hex as android.graphics.Color.parseColor reads it, e.g. "#FF8800".
     */
    constructor(hex: String) : this(android.graphics.Color.parseColor(hex))

    fun toColor() : Int {
        return android.graphics.Color.rgb(r, g, b)
    }
}
