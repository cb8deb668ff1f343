/*
 * Pairs a palette with a changeable flag marking whether it is selected.
 */
package pl.torvitec.colorharmony.ui.collections.create

import pl.torvitec.colorharmony.data.Palette

class SelectablePalette(val palette: Palette, var selected: Boolean)
