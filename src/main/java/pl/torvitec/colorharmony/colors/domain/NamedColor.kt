/*
 * Joins the full color contract with a display name.
 */
package pl.torvitec.colorharmony.colors.domain

interface NamedColor : Color, BasicNamedColor
