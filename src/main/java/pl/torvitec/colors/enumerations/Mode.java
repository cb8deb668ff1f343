/*
 * Lists the four color models: RGB, HSV, RAL and CMYK.
 */
package pl.torvitec.colors.enumerations;

public enum Mode {
	RGB,
	HSV,
	RAL,
	CMYK
}
