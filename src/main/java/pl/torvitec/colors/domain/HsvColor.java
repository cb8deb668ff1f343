package pl.torvitec.colors.domain;

/**
 * HSV model.
 */
public class HsvColor {
	private float h;
	private float s;
	private float v;

	/**
	 * H is in degrees (0 to 360); S and V are fractions from 0 to 1, as colorToHSV produces.
	 */
	public HsvColor(float h, float s, float v) {
		this.h = h;
		this.s = s;
		this.v = v;
	}

	/**
	 * Alpha is dropped here, and toColor() always returns an opaque color.
	 */
	public HsvColor(int color) {
		float[] hsvResult = new float[3];
		android.graphics.Color.colorToHSV(color, hsvResult);
		h = hsvResult[0];
		s = hsvResult[1];
		v = hsvResult[2];
	}

	public int toColor() {
		float[] hsv = new float[3];
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
		return android.graphics.Color.HSVToColor(hsv);
	}

	/**
	 * @return Hue in HSV model. Hue is a first component in model.
	 */
	public float getH() {
		return h;
	}

	/**
	 * @return Integer value of {@link #getH()}
	 */
	public int getFormattedH() {
		// Hue is only rounded, not scaled, e.g. 211.6 gives 212.
		return Math.round(h);
	}

	/**
	 * @see #getH()
	 */
	public void setH(float h) {
		this.h = h;
	}

	/**
	 * @return Saturation in HSV model. Sat. is a second component in model.
	 */
	public float getS() {
		return s;
	}

	/**
	 * @return Integer value of {@link #getS()}
	 */
	public int getFormattedS() {
		// Saturation is scaled to whole percent, e.g. 0.5 gives 50.
		return Math.round(s * 100f);
	}

	/**
	 * @see #getS()
	 */
	public void setS(float s) {
		this.s = s;
	}

	/**
	 * @return Value in HSV model. It relates to the amount of white in color. Sometimes it called brightness but it isn't in this library.
	 */
	public float getV() {
		return v;
	}

	/**
	 * @return Integer value of {@link #getV()}
	 */
	public int getFormattedV() {
		return Math.round(v * 100f);
	}

	/**
	 * @see #getV()
	 */
	public void setV(float v) {
		this.v = v;
	}

	@Override
	public HsvColor clone() {
		return new HsvColor(h, s, v);
	}
}
