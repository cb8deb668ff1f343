/*
 * Pairs a name with a wrapped Color and passes every color query (int value, RGB, HSV, CMYK, RAL,
 * hex, darkness, luminance) straight to that wrapped object.
 */
package pl.torvitec.colors.domain;

/**
 * Class is combination of any color with his name.
 */
public class NamedColorObj implements NamedColor {

	private String name;
	private Color color;

	public NamedColorObj(String name, Color color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	@Override
	public int toColor() {
		return color.toColor();
	}

	@Override
	public RgbColor getRgb() {
		return color.getRgb();
	}

	@Override
	public HsvColor getHsv() {
		return color.getHsv();
	}

	@Override
	public CmykColor getCmyk() {
		return color.getCmyk();
	}

	@Override
	public RalColor getRal() {
		return color.getRal();
	}

	@Override
	public String getHex() {
		return color.getHex();
	}

	@Override
	public boolean isDark() {
		return color.isDark();
	}

	@Override
	public double getLuminance() {
		return color.getLuminance();
	}

	/**
	 * Clones the wrapped color as well, and pairs the clone with the same name string.
	 */
	@Override
	public NamedColor clone() {
		return new NamedColorObj(name, color.clone());
	}
}
