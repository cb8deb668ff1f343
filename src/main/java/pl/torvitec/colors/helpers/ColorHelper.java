/*
 * Measures brightness and contrast of RGB colors. A weighted brightness drives the dark test, and
 * a gamma-linearized relative luminance feeds the contrast ratio used to pick the palette entry
 * that contrasts most with a label color.
 */
package pl.torvitec.colors.helpers;

import java.util.List;

import pl.torvitec.colors.domain.RgbColor;

public class ColorHelper {

    public static boolean isDark(RgbColor color) {
        // A color counts as dark when its brightness is at most 0.75: mid grey 128 gives about
        // 0.502 and is dark, while white gives 1.0 and is not.
        return 1 - getLuminance(color) >= 0.25;
    }

    public static double getLuminance(RgbColor color) {
        return ((0.299 * color.getR()) + (0.587 * color.getG()) + (0.114 * color.getB())) / 255;
    }

    public static int getMostContrastColor(RgbColor label, List<Integer> palette) {
        double bestContrast = 0;
        int bestColor = 0;

        // Ties keep the earliest entry and an empty palette returns 0; every ratio is at least 1,
        // so a non-empty palette always yields one of its entries.
        for (int backgroundColor : palette) {
            double contrastRatio = ColorHelper.getContrastRatio(label, new RgbColor(backgroundColor));

            if (contrastRatio > bestContrast) {
                bestContrast = contrastRatio;
                bestColor = backgroundColor;
            }
        }

        return bestColor;
    }

    // WCAG 2.0 contrast ratio
    public static double getContrastRatio(RgbColor rgb1, RgbColor rgb2) {
        double lum1 = getLuminanceW3(rgb1);
        double lum2 = getLuminanceW3(rgb2);

        return lum1 > lum2 ? calculateContrastRatio(lum1, lum2) : calculateContrastRatio(lum2, lum1);
    }

    // WCAG 2.0 relative luminance
    public static double getLuminanceW3(RgbColor rgb) {
        return 0.2126 * getHueValue(rgb.getR()) + 0.7152 * getHueValue(rgb.getG()) + 0.0722 * getHueValue(rgb.getB());
    }

    public static double getHueValue(int hue) {
        double value = hue / 255.0;
        // A channel of 255 maps to 1.0, while 10 falls below 0.03928 and is divided by 12.92.
        return value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    public static double calculateContrastRatio(double ligher, double darker) {
        // Callers pass the lighter luminance first; white against black gives 1.05 / 0.05 = 21.
        return (ligher + 0.05) / (darker + 0.05);
    }
}
