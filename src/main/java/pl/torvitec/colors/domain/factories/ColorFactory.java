package pl.torvitec.colors.domain.factories;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.colors.domain.CmykColor;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.domain.RalColor;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.helpers.ColorHelper;
import pl.torvitec.colors.helpers.RalColorHelper;

/**
 * Use this class for obtaining new {@link Color}.
 */
public class ColorFactory {

	/**
	 * Must be set before any RAL lookup: buildFromRal and getRal call it directly.
	 */
	private RalColorHelper ralColorHelper;

	private ColorFactory() {
	}

	/**
	 * Create Color from color represented as android color as integer.
	 *
	 * @param c android color in ARGB model as integer
	 * @return Color
	 * @see android.graphics.Color
	 */
	public Color buildFromColor(int c) {
		return new OneColor(c, ralColorHelper);
	}

	/**
	 * {@link Color} from RGB model
	 *
	 * @param r red in RGB model
	 * @param g green in RGB model
	 * @param b blue in RGB model
	 * @return Color
	 * @see RgbColor
	 */
	public Color buildFromRgb(int r, int g, int b) {
		return new OneColor(new RgbColor(r, g, b), ralColorHelper);
	}

	/**
	 * {@link Color} from HSV model
	 *
	 * @param h hue in HSV model
	 * @param s saturation in HSV model
	 * @param v value (brightness) in HSV model
	 * @return Color
	 * @see HsvColor
	 */
	public Color buildFromHsv(float h, float s, float v) {
		return new OneColor(new HsvColor(h, s, v), ralColorHelper);
	}

	/**
	 * {@link Color} from CMYK model
	 *
	 * @param c Cyan part in CMYK model
	 * @param m Magenta part in CMYK model
	 * @param y Yellow part in CMYK model
	 * @param k Black part in CMYK model
	 * @return Color
	 * @see CmykColor
	 */

	public Color buildFromCmyk(double c, double m, double y, double k) {
		return new OneColor(new CmykColor(c, m, y, k), ralColorHelper);
	}

	public Color buildFromRal(int p) {
		return new OneColor(ralColorHelper.getRalColorOnPosition(p), ralColorHelper);
	}

	public Color buildFromRal(String ralCode) {
		RalColor ral = ralColorHelper.getColorByRalCode(ralCode);
		// Example: "ral 5099", if unknown, becomes "RAL 5001". Returns null when the code has no
		// digits or the fallback also misses.
		if (ral == null) {
			// fall back to the first color of the RAL group given by the first digit
			Pattern p = Pattern.compile("(?:ral|RAL)\\s*(\\d+)");
			Matcher m = p.matcher(ralCode);
			if (m.find()) {
				// Only the first digit of the matched number is used; the rest is replaced by 001.
				ralCode = "RAL " + m.group(1).charAt(0) + "001";
				ral = ralColorHelper.getColorByRalCode(ralCode);
			}
		}
		if (ral != null) {
			return new OneColor(ral, ralColorHelper);
		}
		return null;
	}

	/**
	 * {@link Color} from hex code
	 *
	 * @param c hex code, as example #D66C6C or D66C6C (#RRGGBB or #AARRGGBB)
	 * @return Color
	 */
	public Color buildFromHex(String c) {
		// parseColor needs the leading '#'. It throws IllegalArgumentException for anything else
		// it cannot parse.
		if (!c.startsWith("#")) c = "#" + c;
		return new OneColor(c, ralColorHelper);
	}

	public void setRalColorHelper(RalColorHelper ralColorHelper) {
		this.ralColorHelper = ralColorHelper;
	}

	/**
	 * The int is the single source of truth. Other models are built from it lazily and cached. A
	 * model object passed in is kept as given and returned by its getter, so changing it later
	 * does not update the int.
	 */
	private class OneColor implements Color {
		private int color;
		private RalColorHelper ralColorHelper;
		private RgbColor rgbColor;
		private HsvColor hsvColor;
		private CmykColor cmykColor;
		private RalColor ralColor;
		private String hex;

		public OneColor(int color, RalColorHelper ralColorHelper) {
			this.color = color;
			this.ralColorHelper = ralColorHelper;
		}

		public OneColor(RgbColor rgb, RalColorHelper ralColorHelper) {
			this(rgb.toColor(), ralColorHelper);
			rgbColor = rgb;
		}

		public OneColor(HsvColor hsv, RalColorHelper ralColorHelper) {
			this(hsv.toColor(), ralColorHelper);
			hsvColor = hsv;
		}

		public OneColor(CmykColor cmyk, RalColorHelper ralColorHelper) {
			this(cmyk.toColor(), ralColorHelper);
			cmykColor = cmyk;
		}

		public OneColor(RalColor ralColor, RalColorHelper ralColorHelper) {
			this(ralColor.toColor(), ralColorHelper);
			this.ralColor = ralColor;
		}

		public OneColor(String hex, RalColorHelper ralColorHelper) {
			this(android.graphics.Color.parseColor(hex), ralColorHelper);
			this.hex = hex;
		}


		public int toColor() {
			return color;
		}

		public RgbColor getRgb() {
			if (rgbColor == null) rgbColor = new RgbColor(color);
			return rgbColor;
		}

		public HsvColor getHsv() {
			// RGB components are used when present, so an RgbColor passed in is converted
			// directly.
			if (hsvColor == null) {
				if (rgbColor != null) {
					float[] hsv = new float[3];
					android.graphics.Color.RGBToHSV(rgbColor.getR(), rgbColor.getG(), rgbColor.getB(), hsv);
					hsvColor = new HsvColor(hsv[0], hsv[1], hsv[2]);
				} else hsvColor = new HsvColor(color);
			}
			return hsvColor;
		}

		public CmykColor getCmyk() {
			if (cmykColor == null) {
				cmykColor = new CmykColor(color);
			}
			return cmykColor;
		}

		public RalColor getRal() {
			// The nearest match is computed once and reused for later calls.
			if (ralColor == null) ralColor = ralColorHelper.getRalColor(color);
			return ralColor;

		}

		@Override
		public String getHex() {
			if (hex == null) {
				RgbColor rgb = getRgb();
				int r = rgb.getR();
				int g = rgb.getG();
				int b = rgb.getB();
				StringBuilder rs = new StringBuilder("#");
				// Pads single hex digits, e.g. r=10 gives "0A", so the result is always #RRGGBB
				// with alpha omitted.
				if (r <= 15) rs.append('0');
				rs.append(Integer.toHexString(r));
				if (g <= 15) rs.append('0');
				rs.append(Integer.toHexString(g));
				if (b <= 15) rs.append('0');
				rs.append(Integer.toHexString(b));
				hex = rs.toString().toUpperCase();
			}
			return hex;
		}

		/**
		 * Whether color is dark or not.
		 *
		 * @return true if color is dark
		 */
		@Override
		public boolean isDark() {
			return ColorHelper.isDark(getRgb());
		}

		@Override
		public double getLuminance() {
			return ColorHelper.getLuminance(getRgb());
		}

		@Override
		public Color clone() {
			// Only the int is copied; cached models and a hex string passed in are rebuilt on
			// demand.
			return new OneColor(color, ralColorHelper);
		}
	}

}
