/*
 * Holds one RAL palette entry: its Android color int, name, code, hex string and list position,
 * each with a setter. isDark and getLuminance parse the stored hex on every call instead of
 * reading the int, so they follow setHex, not setColor.
 */
package pl.torvitec.colors.domain;

import pl.torvitec.colors.helpers.ColorHelper;

public class RalColor implements BasicNamedColor {

	private int color;
	private String name;
	private String code;
	private String hex;
	private int position;

	public RalColor(int color, String name, String code, String hex, int position) {
		this.color = color;
		this.name = name;
		this.code = code;
		this.hex = hex;
		this.position = position;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int toColor() {
		return color;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return hex code of color. Always in uppercase.
	 */
	public String getHex() {
		// Uppercases on each read, while the stored field keeps the case it was given.
		return hex.toUpperCase();
	}

	public void setHex(String code) {
		this.hex = code;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Whether color is dark or not.
	 *
	 * @return true if color is dark
	 */
	public boolean isDark() {
		// Throws IllegalArgumentException if the stored hex is not in a form parseColor accepts,
		// such as #RRGGBB.
		return ColorHelper.isDark(new RgbColor(android.graphics.Color.parseColor(hex)));
	}

	@Override
	public double getLuminance() {
		return ColorHelper.getLuminance(new RgbColor(android.graphics.Color.parseColor(hex)));
	}

	@Override
	public RalColor clone() {
		return new RalColor(color, name, code, hex, position);
	}
}
