/*
 * Extracts a small palette of dominant colors from a Bitmap in three passes. First every pixel is
 * counted into a 64×64×64 histogram of colors coarsened to 6 bits per channel. Then the fullest
 * bins are picked one at a time, each pick zeroing a cube of neighbouring bins so later picks stay
 * apart, with the cube size searched for the largest that still yields enough picks. Finally each
 * picked bin is rescanned at full precision to find its most frequent exact color. Both pixel
 * scans split the image into column strips run as parallel tasks through ConcurrencyUtils, with
 * shared counters updated inside synchronized blocks.
 */
package pl.torvitec.colorharmony.colors.helpers;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.exceptions.ClearingSizeTooBig;
import pl.torvitec.core.utils.ConcurrencyUtils;
import pl.torvitec.core.utils.Utilities;

public class ImageColorHelper {

    /**
     * Builds a domain Color from each final ARGB int; it can be swapped later through
     * setColorFactory.
     */
    private ColorFactory colorFactory;

    public ImageColorHelper(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }

    public List<Color> getColorsFromImage(final Bitmap bitmap) {
        return getColorsFromImage(bitmap, 5);
    }

    /**
     * wantedNumberOfColors should be at least 1, because the first color is read back with
     * colors.get(0) before sorting.
     */
    public List<Color> getColorsFromImage(final Bitmap bitmap, final int wantedNumberOfColors) {
        final int[] histogram = getHistogram(bitmap);
        final List<Integer> maxIndexes = getOptimalMaxIndexes(histogram, wantedNumberOfColors);

        List<Integer> maxIndexesInRGB = new ArrayList<Integer>(wantedNumberOfColors);

        // getHistogram put blue in the low six bits and red in the high six, so the variable r
        // here holds blue and b holds red, and passing rgb(b, g, r) puts them back; e.g. index
        // 42270 gives r=120, g=80, b=40 and the color rgb(40, 80, 120), the low corner of that
        // bin.
        for (Integer maxIndex : maxIndexes) {
            int r = (maxIndex % 64) * 4;
            int gb = (maxIndex - r/4) / 64;
            int g = (gb % 64) * 4;
            int b = ((gb - g/4) / 64) % 64 * 4;

            maxIndexesInRGB.add(android.graphics.Color.rgb(b, g, r));
        }
        // Refines each coarse bin corner to the most common exact color among the 4×4×4 values
        // that fell into that bin.
        final List<Integer> maxColorsInQuants = getMaxColorsInQuants(bitmap, maxIndexesInRGB, wantedNumberOfColors);

        List<Color> colors = new ArrayList<Color>(maxColorsInQuants.size());

        for (Integer maxQuantColor : maxColorsInQuants) {
            colors.add(colorFactory.buildFromColor(maxQuantColor));
        }

        // The first index is the fullest bin found, so this is the color that the rotation below
        // puts first.
        final Color firstColor = colors.get(0);

        // Orders the palette by ascending hue.
        Collections.sort(colors, new Comparator<Color>() {
            @Override
            public int compare(Color color1, Color color2) {
                if (color1.getHsv().getH() > color2.getHsv().getH()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        int startIndex = colors.indexOf(firstColor);

        // Rotates the hue order so it starts at firstColor; e.g. hues [30, 90, 200, 300] with
        // firstColor at 200 become [200, 300, 30, 90].
        if (startIndex > 0) {
            List<Color> sortedStartFromFirstColor = new ArrayList<Color>(colors.subList(startIndex, colors.size()));
            sortedStartFromFirstColor.addAll(colors.subList(0, startIndex));

            colors = sortedStartFromFirstColor;
        }

        return colors;
    }

    private int[] getHistogram(final Bitmap bitmap) {
        // One bin per 6-bit color, 262144 in all, indexed as red*4096 + green*64 + blue.
        final int[] histogram = new int[64 * 64 * 64];

        final int numberOfCores = Utilities.getNumberOfCores();
        // Columns are split into strips; e.g. width 1000 on 3 cores gives strips of 333 columns
        // for tasks 0 and 1, and the last task takes the remaining 334 so no column is skipped.
        final int widthPerCore = bitmap.getWidth() / numberOfCores;

        Callable<Void>[] tasks = new Callable[numberOfCores];

        for (int i = 0; i < numberOfCores - 1; i++) {
            final int coreId = i;

            tasks[i] = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (int x = 0; x < widthPerCore; x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            int color = bitmap.getPixel(coreId * widthPerCore + x, y);

                            int red = android.graphics.Color.red(color) / 4;
                            int green = android.graphics.Color.green(color) / 4;
                            int blue = android.graphics.Color.blue(color) / 4;

                            // e.g. pixel (200, 100, 8) becomes buckets (50, 25, 2) and index
                            // 50*4096 + 25*64 + 2 = 206402.
                            int index = (red * 64 * 64) + (green * 64) + blue;

                            // Every task increments the same array, so each update is done under
                            // its lock.
                            synchronized (histogram) {
                                histogram[index]++;
                            }
                        }
                    }
                    return null;
                }
            };
        }

        // The last task starts where the others stop and runs to the image's right edge; with one
        // core it scans the whole image.
        tasks[numberOfCores - 1] = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                int width = bitmap.getWidth() - (widthPerCore * (numberOfCores - 1));

                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < bitmap.getHeight(); y++) {
                        int color = bitmap.getPixel(widthPerCore * (numberOfCores - 1) + x, y);

                        int red = android.graphics.Color.red(color) / 4;
                        int green = android.graphics.Color.green(color) / 4;
                        int blue = android.graphics.Color.blue(color) / 4;

                        int index = (red * 64 * 64) + (green * 64) + blue;

                        synchronized (histogram) {
                            histogram[index]++;
                        }
                    }
                }
                return null;
            }
        };

        ConcurrencyUtils.doParallel(tasks);

        return histogram;
    }

    /**
     * Method extracts max indexes from histogram where the distance between next indexes guarantees that you won't find colors too close to each other.
     *
     * @param histogram              image histogram
     * @param wantedNumberOfElements number of wished elements
     * @return list of indexes of histogram for specified number of colors
     */
    private List<Integer> getOptimalMaxIndexes(int[] histogram, int wantedNumberOfElements) {
        // Searches the clearing size between passes: each success raises start by half the gap to
        // end, each ClearingSizeTooBig moves start back halfway to lastValid; if every try
        // succeeds the sizes tried are 16, 24, 28, 30 and 31.
        int start = 16;
        int end = 32;
        int lastValid = 0;

        List<Integer> indexes = null;

        while (true) {
            try {
                // getMaxIndexes zeroes bins as it goes, so each try gets a fresh copy of the
                // histogram.
                indexes = getMaxIndexes(histogram.clone(), start, wantedNumberOfElements, true);

                // The gap is below 2, so no larger size is left to try and this result is
                // accepted.
                if (end - start < 2) {
                    Log.d(getClass().getSimpleName(), "Using clearing size - " + start);

                    if (indexes != null) {
                        return indexes;
                    }
                    break;
                }
                Log.d(getClass().getSimpleName(), "Clearing size is too small - " + start);

                //no exception was thrown - remember this size as valid and try a bigger one
                int step = (end - start) / 2;
                lastValid = start;
                start += step;
            } catch (ClearingSizeTooBig clearingSizeTooBig) {
                // The failing size sits right above lastValid, so the list from lastValid, which
                // indexes still holds because a throwing call never assigns it, is the final
                // answer.
                if (start - lastValid < 2) {
                    //no better size can be found - fall back to the last valid one
                    Log.d(getClass().getSimpleName(), "Using clearing size - " + lastValid);

                    if (indexes == null) {
                        try {
                            // No size has succeeded yet, so lastValid is still 0 and the
                            // non-throwing mode is used, which clears only each picked bin and
                            // repeats earlier picks once bins run out.
                            return getMaxIndexes(histogram.clone(), lastValid, wantedNumberOfElements, false);
                        } catch (ClearingSizeTooBig clearingSizeTooBig1) {
                            return indexes;
                        }
                    }
                    return indexes;
                }

                //clearing size is too big - move back towards the last valid one
                int newStart = start - (start - lastValid) / 2;
                Log.d(getClass().getSimpleName(), clearingSizeTooBig.getMessage());

                // The failed size becomes the new upper bound, so later steps stay below it.
                end = start;
                start = newStart;
            }
        }

        try {
            indexes = getMaxIndexes(histogram.clone(), start, wantedNumberOfElements, false);
        } catch (ClearingSizeTooBig clearingSizeTooBig) {
            //not thrown when throwOnEmpty is false
        }
        return indexes;
    }


    /**
     * Finds max indexes from given histogram clearing section big in size depend on provided clearingSize.
     * <p/>
     * If throwOnEmpty is set to true when there will be no histogram values to clear then the ClearingSizeTooBig exception will be thrown. Otherwise empty elements will be filled with previous indexes.
     *
     * @param histogram              histogram to search, it is modified
     * @param clearingSize           distance around each found index that is cleared
     * @param wantedNumberOfElements number of indexes to find
     * @param throwOnEmpty           whether to throw when the histogram runs out of values
     * @return list of indexes
     * @throws ClearingSizeTooBig when throwOnEmpty is true and the histogram runs out of values
     */
    private List<Integer> getMaxIndexes(int[] histogram, int clearingSize, int wantedNumberOfElements, boolean throwOnEmpty) throws ClearingSizeTooBig {
        List<Integer> indexes = new ArrayList<Integer>(wantedNumberOfElements);

        for (int h = 0; h < wantedNumberOfElements; h++) {
            int max = 0;
            int index = 0;

            // Strict comparison keeps the lowest index among equal counts.
            for (int i = 0; i < histogram.length; i++) {
                if (histogram[i] > max) {
                    max = histogram[i];
                    index = i;
                }
            }

            // A max of 0 means every bin was already cleared by earlier picks; index is then still
            // 0.
            if (max == 0) {
                if (throwOnEmpty) throw new ClearingSizeTooBig(clearingSize);

                //histogram is exhausted - repeat an earlier index to still get "wantedNumberOfElements"
                if (h == 1) {
                    indexes.add(indexes.get(0));
                } else {
                    // e.g. with h=3 the pick at position 1 is repeated, with h=4 the one at
                    // position 2.
                    indexes.add(indexes.get(h - 2));
                }
            } else {
                indexes.add(index);
            }

            // Zeroed so the same bin can't be picked again, even when clearingSize is 0.
            histogram[index] = 0;

            // Same layout as in getHistogram, so r holds the low (blue) six bits and b the high
            // (red) six bits.
            int r = index % 64;
            int gb = (index - r) / 64;
            int g = gb % 64;
            int b = (gb - g) / 64 % 64;

            // Each cube edge is clamped to 0..63; e.g. bucket 10 with clearingSize 16 clears
            // buckets 0 to 26 on that axis.
            int minB = Math.max(r - clearingSize, 0);
            int maxB = Math.min(r + clearingSize, 63);

            int minG = Math.max(g - clearingSize, 0);
            int maxG = Math.min(g + clearingSize, 63);

            int minR = Math.max(b - clearingSize, 0);
            int maxR = Math.min(b + clearingSize, 63);

            // Zeroes every bin in the clamped cube of side up to 2*clearingSize+1 around the pick,
            // so later picks must differ by more than clearingSize buckets on at least one axis.
            for (int i = minR; i <= maxR; i++) {
                for (int ii = minG; ii <= maxG; ii++) {
                    for (int j = minB; j <= maxB; j++) {
                        histogram[i * 64 * 64 + ii * 64 + j] = 0;
                    }
                }
            }
        }
        return indexes;
    }

    private List<Integer> getMaxColorsInQuants(final Bitmap bitmap, List<Integer> indexes, int numberOfColors) {
        final List<Integer> maxColors = new ArrayList<Integer>(numberOfColors);

        final List<ColorQuant> colors = new ArrayList<ColorQuant>(numberOfColors);

        for (Integer index : indexes) {
            int R = android.graphics.Color.red(index);
            int G = android.graphics.Color.green(index);
            int B = android.graphics.Color.blue(index);

            // A span of 4 per channel matches the division by 4 in getHistogram, so each quant
            // covers exactly the pixels of its bin.
            colors.add(new ColorQuant(R, G, B, 4));
        }

        final int numberOfCores = Utilities.getNumberOfCores();
        final int widthPerCore = bitmap.getWidth() / numberOfCores;

        Callable<Void>[] tasks = new Callable[numberOfCores];

        // Same column strips as in getHistogram.
        for (int i = 0; i < numberOfCores - 1; i++) {
            final int coreId = i;

            tasks[i] = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (int x = 0; x < widthPerCore; x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            int pixel = bitmap.getPixel(coreId * widthPerCore + x, y);

                            int R = android.graphics.Color.red(pixel);
                            int G = android.graphics.Color.green(pixel);
                            int B = android.graphics.Color.blue(pixel);

                            // Every pixel is offered to every quant; only quants whose cube holds
                            // it count it.
                            for (ColorQuant cq : colors) {
                                cq.checkAndAddValue(R, G, B);
                            }
                        }
                    }
                    return null;
                }
            };
        }

        tasks[numberOfCores - 1] = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                int width = bitmap.getWidth() - (widthPerCore * (numberOfCores - 1));

                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < bitmap.getHeight(); y++) {
                        int pixel = bitmap.getPixel(widthPerCore * (numberOfCores - 1) + x, y);

                        int R = android.graphics.Color.red(pixel);
                        int G = android.graphics.Color.green(pixel);
                        int B = android.graphics.Color.blue(pixel);

                        for (ColorQuant cq : colors) {
                            cq.checkAndAddValue(R, G, B);
                        }
                    }
                }
                return null;
            }
        };

        ConcurrencyUtils.doParallel(tasks);

        // maxColors keeps the order of indexes, so the fullest bin's color stays first.
        for (ColorQuant cq : colors) {
            maxColors.add(cq.getMax());
        }
        return maxColors;
    }

    public void setColorFactory(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }

    /**
     * Counts the exact colors in one cube of quantSize values per channel starting at (RMin, GMin,
     * BMin); the indexing here and the 64-entry scan in getMax both rely on quantSize being 4, the
     * only value passed.
     */
    private class ColorQuant {
        int RMin, GMin, BMin;

        int quantSize;

        int[] histogram;

        public ColorQuant(int RMin, int GMin, int BMin, int quantSize) {
            this.RMin = RMin;
            this.GMin = GMin;
            this.BMin = BMin;
            this.quantSize = quantSize;

            histogram = new int[quantSize * quantSize * quantSize];
        }

        public void checkAndAddValue(int R, int G, int B) {
            // Pixels outside the cube are ignored, so out-of-range indexes can't occur.
            if (R >= RMin && R < RMin + quantSize && G >= GMin && G < GMin + quantSize && B >= BMin && B < BMin + quantSize) {
                // The same quant is updated by all parallel tasks, so counts are taken under its
                // own lock.
                synchronized (this) {
                    histogram[(R - RMin) * 4 * 4 + (G - GMin) * 4 + (B - BMin)]++;
                }
            }
        }

        /**
         * Returns the most frequent exact color; ties keep the lowest index, and a quant with no
         * pixels returns its corner (RMin, GMin, BMin) since max starts at -1.
         */
        public int getMax() {
            int index = -1;
            int max = -1;

            for (int i = 0; i < 64; i++) {
                if (histogram[i] > max) {
                    max = histogram[i];
                    index = i;
                }
            }

            // Inverts the (R-RMin)*16 + (G-GMin)*4 + (B-BMin) layout; e.g. index 27 gives b=3,
            // g=2, r=1.
            int b = index % 4;
            int gb = (index - b) / 4;
            int g = gb % 4;
            int r = ((gb - g) / 4 % 4);

            b += BMin;
            g += GMin;
            r += RMin;

            return android.graphics.Color.rgb(r, g, b);
        }
    }
}
