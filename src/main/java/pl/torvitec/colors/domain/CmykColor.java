package pl.torvitec.colors.domain;

/**
 * CMYK model. It is two part model of color. Light and ink.
 * In this model one looks white/transparent paper and then add particular
 * amount of particular ink or to get ideal black color use K ink,
 * whereby trying to avoid adding the same amount of all inks.
 * <p>
 * <p>
 * Algorithm has the following relationships ink/light Cyan/Red (C/R), Magenta/Green (M/G), Yellow/Blue (Y/B).
 */
public class CmykColor {
	private double c, m, y, k;

	public CmykColor(double c, double m, double y, double k) {
		this.c = c;
		this.m = m;
		this.y = y;
		this.k = k;
	}

	/**
	 * All components come out as fractions from 0 to 1, not 0 to 100. Alpha is dropped. Example:
	 * r=255, g=128, b=0 gives k=0, c=0, m≈0.498, y=1.
	 */
	public CmykColor(int color) {
		final double r = android.graphics.Color.red(color) / 255d;
		final double g = android.graphics.Color.green(color) / 255d;
		final double b = android.graphics.Color.blue(color) / 255d;
		// K is whatever the brightest channel leaves unlit, so at least one of c, m, y ends up 0.
		k = 1 - (Math.max(Math.max(r, g), b));
		c = k == 1 ? 0 : (1 - r - k) / (1 - k);
		m = k == 1 ? 0 : (1 - g - k) / (1 - k);
		y = k == 1 ? 0 : (1 - b - k) / (1 - k);
	}

	/**
	 * The casts truncate rather than round, so a round trip from an int can come back one lower
	 * per channel. The result is always fully opaque.
	 */
	public int toColor() {
		return android.graphics.Color.rgb((int) (255 * (1 - c) * (1 - k)),
				(int) (255 * (1 - m) * (1 - k)),
				(int) (255 * (1 - y) * (1 - k)));
	}

	/**
	 * @return Cyan part of color in percentage. If there are no Cyan ink then light red color goes through.
	 */
	public double getC() {
		return c;
	}

	/**
	 * @return Integer value of {@link #getC()}
	 */
	public int getFormattedC() {
		// The stored fraction is scaled to whole percent, e.g. 0.498 gives 50.
		return (int) Math.round(c * 100d);
	}

	/**
	 * Set Cyan.
	 *
	 * @see #getC()
	 */

	public void setC(double c) {
		this.c = c;
	}

	/**
	 * @return Magenta part of color in percentage. If there are no Magenta ink then light green color goes through.
	 */
	public double getM() {
		return m;
	}

	/**
	 * @return Integer value of {@link #getM()}
	 */
	public int getFormattedM() {
		return (int) Math.round(m * 100d);
	}

	/**
	 * Set Magenta.
	 *
	 * @see #getM()
	 */

	public void setM(double m) {
		this.m = m;
	}

	/**
	 * @return Yellow part of color in percentage. If there are no Yellow ink then light blue color goes through.
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return Integer value of {@link #getY()}
	 */
	public int getFormattedY() {
		return (int) Math.round(y * 100d);
	}

	/**
	 * Set Yellow.
	 *
	 * @see #getY()
	 */

	public void setY(double y) {
		this.y = y;
	}

	/**
	 * @return Black amount in percentage. If there is much amount of black other colors are reduced.
	 */
	public double getK() {
		return k;
	}

	/**
	 * @return Integer value of {@link #getK()}
	 */
	public int getFormattedK() {
		return (int) Math.round(k * 100d);
	}

	/**
	 * Set Black.
	 *
	 * @see #getK()
	 */
	public void setK(double k) {
		this.k = k;
	}

	@Override
	public CmykColor clone() {
		return new CmykColor(c, m, y, k);
	}
}
