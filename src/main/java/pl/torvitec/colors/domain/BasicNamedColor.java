/*
 * A color that also has a name, returned by getName.
 */
package pl.torvitec.colors.domain;

public interface BasicNamedColor extends BasicColor {
	String getName();
}
