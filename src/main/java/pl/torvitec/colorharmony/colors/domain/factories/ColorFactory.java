/*
 * Creates Color instances from a packed color int or from RGB, HSV, CMYK, RAL position or hex
 * input. Every instance is a OneColor that stores the packed int as its canonical value. OneColor
 * keeps the model it was built from and derives the other models lazily on first request.
 * RalColorHelper is passed into each instance so RAL lookups can be done later.
 */
package pl.torvitec.colorharmony.colors.domain.factories;

import pl.torvitec.colorharmony.colors.domain.CmykColor;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.HsvColor;
import pl.torvitec.colorharmony.colors.domain.RalColor;
import pl.torvitec.colorharmony.colors.domain.RgbColor;
import pl.torvitec.colorharmony.colors.helpers.ColorHelper;
import pl.torvitec.colorharmony.colors.helpers.RalColorHelper;

public class ColorFactory {

    private RalColorHelper ralColorHelper;

    public ColorFactory(RalColorHelper ralColorHelper) {
        this.ralColorHelper = ralColorHelper;
    }

    public Color buildFromColor(int color) {
        return new OneColor(color, ralColorHelper);
    }

    public Color buildFromRgb(int r, int g, int b) {
        return new OneColor(new RgbColor(r, g, b), ralColorHelper);
    }

    public Color buildFromHsv(float h, float s, float v) {
        return new OneColor(new HsvColor(h, s, v), ralColorHelper);
    }

    public Color buildFromCmyk(double c, double m, double y, double k) {
        return new OneColor(new CmykColor(c, m, y, k), ralColorHelper);
    }

    /**
     * The position is resolved by RalColorHelper, and that RalColor becomes the stored RAL form.
     */
    public Color buildFromRal(int position) {
        return new OneColor(ralColorHelper.getRalColorOnPosition(position), ralColorHelper);
    }

    /**
     * Builds a new Color from a HEX-formatted color string.
     * <p>
     * The String must be formatted as either AARRGGBB or RRGGBB.
     * Alpha component is optional and if omitted it will be assumed
     * to be 0xFF.
     *
     * @param hex a RGB color as a String
     * @return a new instance of Color
     * @throws IllegalArgumentException if color can not be parsed
     *
     * @see #buildFromColor(int)
     */
    public Color buildFromHex(String hex) {
        // For example, "FF8800" becomes "#FF8800" before parsing, and a string already starting
        // with # is left unchanged.
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }

        return new OneColor(hex, ralColorHelper);
    }

    /**
     * Each representation field starts null unless the constructor supplied it. A getter fills its
     * field on first call and returns the same object after that.
     */
    private class OneColor implements Color {

        private int color;
        private RgbColor rgbColor;
        private HsvColor hsvColor;
        private CmykColor cmykColor;
        private RalColor ralColor;
        private RalColorHelper ralColorHelper;
        private String hex;

        public OneColor(int color, RalColorHelper ralColorHelper) {
            this.color = color;
            this.ralColorHelper = ralColorHelper;
        }

        /**
         * The delegated constructor runs first and sets the packed int from the model. The model
         * itself is then kept so getRgb returns this exact object.
         */
        public OneColor(RgbColor rgbColor, RalColorHelper ralColorHelper) {
            this(rgbColor.toColor(), ralColorHelper);
            this.rgbColor = rgbColor;
        }

        public OneColor(HsvColor hsvColor, RalColorHelper ralColorHelper) {
            this(hsvColor.toColor(), ralColorHelper);
            this.hsvColor = hsvColor;
        }

        public OneColor(CmykColor cmykColor, RalColorHelper ralColorHelper) {
            this(cmykColor.toColor(), ralColorHelper);
            this.cmykColor = cmykColor;
        }

        public OneColor(RalColor ralColor, RalColorHelper ralColorHelper) {
            this(ralColor.toColor(), ralColorHelper);
            this.ralColor = ralColor;
        }

        public OneColor(String hex, RalColorHelper ralColorHelper) {
            this(android.graphics.Color.parseColor(hex), ralColorHelper);
            // The hex text is kept exactly as given. A color built from "#80ff8800" returns that
            // string from getHex, including alpha and lowercase.
            this.hex = hex;
        }

        @Override
        public int toColor() {
            return color;
        }

        @Override
        public RgbColor getRgb() {
            if (rgbColor == null) {
                rgbColor = new RgbColor(color);
            }

            return rgbColor;
        }

        @Override
        public HsvColor getHsv() {
            // When an RGB model is already held, HSV is computed from its components with
            // Android's RGBToHSV; otherwise it is built from the packed int.
            if (hsvColor == null) {
                if (rgbColor != null) {
                    float[] hsv = new float[3];
                    android.graphics.Color.RGBToHSV(rgbColor.getR(), rgbColor.getG(), rgbColor.getB(), hsv);
                    hsvColor = new HsvColor(hsv[0], hsv[1], hsv[2]);
                } else {
                    hsvColor = new HsvColor(color);
                }
            }

            return hsvColor;
        }

        @Override
        public CmykColor getCmyk() {
            if (cmykColor == null) {
                cmykColor = new CmykColor(color);
            }

            return cmykColor;
        }

        @Override
        public RalColor getRal() {
            if (ralColor == null) {
                // The result is cached only if the helper returns non-null; a null result means
                // the lookup is repeated on the next call.
                ralColor = ralColorHelper.getRalColor(color);
            }

            return ralColor;
        }

        @Override
        public String getHex() {
            // Builds uppercase #RRGGBB from the RGB components, zero-padding values up to 0x0F and
            // dropping alpha. For example, r=10, g=255, b=0 gives "#0AFF00".
            if (hex == null) {
                RgbColor rgb = getRgb();
                int r = rgb.getR();
                int g = rgb.getG();
                int b = rgb.getB();

                StringBuilder sb = new StringBuilder("#");
                if (r <= 0x0F) sb.append('0');
                sb.append(Integer.toHexString(r));
                if (g <= 0x0F) sb.append('0');
                sb.append(Integer.toHexString(g));
                if (b <= 0x0F) sb.append('0');
                sb.append(Integer.toHexString(b));
                hex = sb.toString().toUpperCase();
            }

            return hex;
        }

        @Override
        public boolean isDark() {
            return ColorHelper.Companion.isDark(getRgb());
        }

        @Override
        public double getLuminance() {
            return ColorHelper.Companion.getLuminance(getRgb());
        }

        @Override
        public Color clone() {
            // Only the packed int is copied, so the clone recomputes every representation. A color
            // built from "#80FF8800" clones to one whose getHex is "#FF8800".
            return new OneColor(color, ralColorHelper);
        }
    }

}
