/*
 * Adds a display name string to the basic color contract.
 */
package pl.torvitec.colorharmony.colors.domain

interface BasicNamedColor : BasicColor {
    val colorName: String
}
