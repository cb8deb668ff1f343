package pl.torvitec.colorharmony.ui.common.fragments

/**
 * Top-level constant, so other classes can use it without a fragment instance.
 */
const val FAVOURITES = "favourites"
