package pl.torvitec.colors.domain;

/**
 * Color used in this library.
 *
 * @see NamedColor
 */
public interface BasicColor {
	/**
	 * @return {@link android.graphics.Color} as integer
	 */
	int toColor();

	/**
	 * @return hex code of color.
	 */
	String getHex();

	/**
	 * Whether color is dark or not.
	 *
	 * @return true if color is dark
	 */
	boolean isDark();

	/**
	 * Get relative luminance of color
	 *
	 * @return luminance of color
	 */
	double getLuminance();
}
