/*
 * Pairs an algorithm with a mutable flag that marks it as the chosen row.
 */
package pl.torvitec.colorharmony.ui.color

import pl.torvitec.colorharmony.colors.enumerations.Algorithm

class AlgorithmSelection(val algorithm: Algorithm, var selected: Boolean)
