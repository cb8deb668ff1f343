package pl.torvitec.colorharmony

/**
 * Top-level constants, so other classes use these key strings without a class qualifier.
 */
const val ALGORITHM = "algorithm"
const val ANGLE = "angle"
const val COLOR_POSITION = "color_position"
