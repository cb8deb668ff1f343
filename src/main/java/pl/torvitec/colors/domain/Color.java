package pl.torvitec.colors.domain;

/**
 * One color viewed through several models. The models are independent snapshots, so setters on
 * them do not change toColor().
 */
public interface Color extends BasicColor {
	/**
	 * @return this color in RGB model
	 */
	RgbColor getRgb();

	/**
	 * @return this color in HSV model
	 */
	HsvColor getHsv();

	/**
	 * @return this color in CMYK model
	 */
	CmykColor getCmyk();

	/**
	 * @return this color converted to Ral Classic pallete.
	 * @see pl.torvitec.colors.helpers.RalColorHelper
	 */
	RalColor getRal();

	/**
	 * Narrows the return type so copies stay usable as Color.
	 */
	Color clone();
}
