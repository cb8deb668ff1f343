package pl.torvitec.colors.domain;

/**
 * RGB model. Components are from 0 to 255.
 */
public class RgbColor {
	private int r;
	private int g;
	private int b;

	public RgbColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	/**
	 * Alpha is dropped here, and toColor() always returns an opaque color.
	 */
	public RgbColor(int color) {
		this(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
	}

	public int toColor() {
		return android.graphics.Color.rgb(r, g, b);
	}

	/**
	 * @return Red component
	 */
	public int getR() {
		return r;
	}

	/**
	 * @return Green component
	 */
	public int getG() {
		return g;
	}

	/**
	 * @return Blue component
	 */
	public int getB() {
		return b;
	}
}
