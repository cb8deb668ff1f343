package pl.torvitec.colorharmony

/**
 * Top-level constants shared across the package. Every use depends on these exact strings.
 */
const val COLOR = "color"
const val MODE = "mode"
