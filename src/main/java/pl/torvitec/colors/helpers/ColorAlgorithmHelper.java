/*
 * Builds five-color harmony palettes from a base color by shifting its HSV hue, saturation and
 * value, and rebuilds each variant through the injected ColorFactory. applyAlgorithm dispatches an
 * Algorithm value to one palette method and passes the angle only to the analogous and tetradic
 * variants. Every palette method returns five colors with the caller's own base object at index 2,
 * overwriting the rebuilt copy there. setColorFactory must be called before any palette method,
 * because each one builds its variants through that factory.
 */
package pl.torvitec.colors.helpers;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Algorithm;

public class ColorAlgorithmHelper {

    private ColorFactory colorFactory;

    private ColorAlgorithmHelper() {
    }

    /**
     * An Algorithm value without a case here falls through to a null result.
     */
    public List<Color> applyAlgorithm(Algorithm algorithm, Color baseColor, int angle) {
        switch (algorithm) {
            case ANALOGOUS:
                return getAnalogous(baseColor, angle);
            case AUTOMATIC:
                return getAutomatic(baseColor);
            case COMPLIMENTARY:
                return getComplimentary(baseColor);
            case MONOCHROMATIC:
                return getMonochromatic(baseColor);
            case TETRADIC:
                return getTetradic(baseColor, angle);
            case TRIAD:
                return getTriad(baseColor);
            case PENTAGON:
                return getPentagram(baseColor);
            case COMPLIMENTARY_LEFT:
                return getLeftComplimentary(baseColor);
            case COMPLIMENTARY_RIGHT:
                return getRightComplimentary(baseColor);
            case COMPLIMENTARY_SPLIT:
                return getSplitComplimentary(baseColor);
        }

        return null;
    }

    /**
     * Method to return a list of analogous colors.
     * @param base - base color for calculations
     * @param diff - difference between analogous colors in degrees
     * @see Color
     */
    public List<Color> getAnalogous(Color base, int diff) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();
        float hue;

        // Steps i from -2 to 2 give hues from base-2*diff to base+2*diff; H 10 with diff 30 gives
        // 310, 340, 10, 40, 70.
        int i = -2;
        while (i <= 2) {
            // Java's % keeps the sign of the dividend, so a negative sum stays in (-360, 0), and
            // adding 360 once brings it into [0, 360).
            hue = (baseHsv.getH() + i * diff) % 360;
            if (hue < 0) {
                hue += 360;
            }
            colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
            i++;
        }

        // Index 2 was built from the base hue itself (i = 0), so the caller's object replaces it.
        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of complimentary colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getComplimentary(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;

        // Opposite hue: H 200 gives 20 and H 100 gives 280. An H of exactly 180 takes the else
        // branch and gives 360, which is passed on unwrapped.
        if (baseHsv.getH() > 180) {
            hue = baseHsv.getH() - 180;
        } else {
            hue = baseHsv.getH() + 180;
        }
        // The order is darkened complement, complement, base, desaturated base, darkened base.
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV() / 2));
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS() / 2, baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV() / 2));

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of tetradic colors.
     * @param base - base color for calculations
     * @param diff - hue offset in degrees
     * @see Color
     */
    public List<Color> getTetradic(Color base, int diff) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;
        float sat;
        float lum;

        // Complement hue: H 30 gives 210, and with diff 60 the list becomes 210, 270, 30, a
        // 0.7-scaled 30, and 90.
        if (baseHsv.getH() > 180) {
            hue = (baseHsv.getH() - 180);
        } else {
            hue = (baseHsv.getH() + 180);
        }

        sat = baseHsv.getS();
        lum = baseHsv.getV();

        colors.add(colorFactory.buildFromHsv(hue, sat, lum));

        // The shifted complement is wrapped because diff may push it past 360 or below 0.
        hue += diff;
        hue = hue % 360;

        if (hue < 0) {
            hue += 360;
        }

        colors.add(colorFactory.buildFromHsv(hue, sat, lum));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV()));
        // Scaling both S and V by 0.7 gives a muted variant of the base.
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), 0.7f * baseHsv.getS(), 0.7f * baseHsv.getV()));


        hue = baseHsv.getH() + diff;
        hue = hue % 360;
        if (hue < 0) {
            hue += 360;
        }

        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of automatic colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getAutomatic(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        // The hues are H-20, H and H+20; the later insertion at index 0 moves them to indexes 1 to
        // 3, which leaves H at index 2.
        int i = -1;
        float hue;
        while (i <= 1) {
            hue = (baseHsv.getH() + i * 20) % 360;
            if (hue < 0) {
                hue += 360;
            }
            colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
            i++;
        }

        // H+160 is appended, then H+200 is inserted at the front; for H 350 the final order is
        // 190, 330, base, 10, 150.
        hue = (baseHsv.getH() + 160) % 360;
        if (hue < 0) {
            hue += 360;
        }
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));

        hue = (hue + 40) % 360;
        if (hue < 0) {
            hue += 360;
        }
        colors.add(0, colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));

        colors.set(2, base);
        return colors;
    }

    /**
     * Method to get list of monochromatic colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getMonochromatic(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue = baseHsv.getH();
        float sat = baseHsv.getS();
        float lum = baseHsv.getV();

        // The layout is half saturation, half value, base, then adjusted value and adjusted
        // saturation.
        colors.add(colorFactory.buildFromHsv(hue, sat / 2, lum));
        colors.add(colorFactory.buildFromHsv(hue, sat, lum / 2));
        colors.add(colorFactory.buildFromHsv(hue, sat, lum));

        // Doubling only values at or below 0.5 keeps the result at most 1.0, and higher values are
        // scaled by 0.7 instead: V 0.4 becomes 0.8 and V 0.8 becomes 0.56.
        if (lum <= 0.5) {
            colors.add(colorFactory.buildFromHsv(hue, sat, lum * 2));
        } else {
            colors.add(colorFactory.buildFromHsv(hue, sat, lum * 0.7f));
        }

        // Saturation follows the same rule, doubled at or below 0.5 and otherwise scaled by 0.7.
        if (sat <= 0.5) {
            colors.add(colorFactory.buildFromHsv(hue, sat * 2, lum));
        } else {
            colors.add(colorFactory.buildFromHsv(hue, sat * 0.7f, lum));
        }

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of triad colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getTriad(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;

        // Shifts the hue by -120 degrees without going negative: H 100 gives 340 and H 200 gives
        // 80.
        if (baseHsv.getH() > 120) {
            hue = (baseHsv.getH() - 120);
        } else {
            hue = (baseHsv.getH() + 240);
        }

        float sat = baseHsv.getS();
        float lum = baseHsv.getV();
        colors.add(colorFactory.buildFromHsv(hue, sat, lum));

        hue = baseHsv.getH();
        // A muted copy of the base precedes the base, and the +120 hue then follows plain and
        // muted; H 100 gives 340, muted 100, 100, 220, muted 220.
        colors.add(colorFactory.buildFromHsv(hue, 0.7f * sat, 0.7f * lum));
        colors.add(colorFactory.buildFromHsv(hue, sat, lum));

        hue = baseHsv.getH() + 120;
        hue = hue % 360;

        if (hue < 0) {
            hue += 360;
        }

        colors.add(colorFactory.buildFromHsv(hue, sat, lum));
        colors.add(colorFactory.buildFromHsv(hue, 0.7f * sat, 0.7f * lum));

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of pentagram colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getPentagram(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;

        // Starts 144 degrees behind H so that after four +72 steps the third entry lands back on
        // H: H 100 gives 316, 28, 100, 172, 244.
        if (baseHsv.getH() > 144) {
            hue = (baseHsv.getH() - 144);
        } else {
            hue = (baseHsv.getH() + 216);
        }

        float sat = baseHsv.getS();
        float lum = baseHsv.getV();
        colors.add(colorFactory.buildFromHsv(hue, sat, lum));

        int i = 0;
        while (i < 4) {
            hue += 72;
            hue %= 360;
            if (hue < 0) {
                hue += 360;
            }
            colors.add(colorFactory.buildFromHsv(hue, sat, lum));
            i++;
        }

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of left complimentary colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getLeftComplimentary(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;
        // H+150 kept within range: H 250 gives 40 and H 100 gives 250. The layout matches
        // getComplimentary but uses this hue.
        if (baseHsv.getH() > 210) {
            hue = baseHsv.getH() - 210;
        } else {
            hue = baseHsv.getH() + 150;
        }
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV() / 2));
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS() / 2, baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV() / 2));

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of right complimentary colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getRightComplimentary(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;

        // H+210 kept within range: H 200 gives 50 and H 100 gives 310.
        if (baseHsv.getH() > 150) {
            hue = baseHsv.getH() - 150;
        } else {
            hue = baseHsv.getH() + 210;
        }
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV() / 2));
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS() / 2, baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV() / 2));

        colors.set(2, base);

        return colors;
    }

    /**
     * Method to get list of split complimentary colors.
     * @param base - base color for calculations
     * @see Color
     */
    public List<Color> getSplitComplimentary(Color base) {
        List<Color> colors = new ArrayList<>(5);
        HsvColor baseHsv = base.getHsv();

        float hue;

        // The first two entries use the +210 hue, as in getRightComplimentary.
        if (baseHsv.getH() > 150) {
            hue = baseHsv.getH() - 150;
        } else {
            hue = baseHsv.getH() + 210;
        }
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV() / 2));
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(baseHsv.getH(), baseHsv.getS(), baseHsv.getV()));

        // The last two entries use the +150 hue of getLeftComplimentary, one with halved
        // saturation and one with halved value; H 100 gives 310, 310, base, 250, 250.
        if (baseHsv.getH() > 210) {
            hue = baseHsv.getH() - 210;
        } else {
            hue = baseHsv.getH() + 150;
        }
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS() / 2, baseHsv.getV()));
        colors.add(colorFactory.buildFromHsv(hue, baseHsv.getS(), baseHsv.getV() / 2));

        colors.set(2, base);

        return colors;
    }

    public void setColorFactory(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }
}
