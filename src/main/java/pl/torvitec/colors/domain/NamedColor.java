/*
 * Joins the Color model conversions with a name and adds no members.
 */
package pl.torvitec.colors.domain;

public interface NamedColor extends Color, BasicNamedColor {
}
