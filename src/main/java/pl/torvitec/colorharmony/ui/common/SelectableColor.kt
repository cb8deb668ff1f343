/*
 * Color string with a checked flag and whether checking is allowed.
 */
package pl.torvitec.colorharmony.ui.common

class SelectableColor(var color: String, var checked: Boolean, var canCheck: Boolean = true)
