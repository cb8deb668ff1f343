/*
 * Finds the dominant colors of a bitmap in three stages. First it counts pixels into a coarse
 * 64-level-per-channel histogram, splitting the columns across cores. Then it searches for a
 * clearing radius that still yields the requested number of well-separated peak bins. Finally it
 * refines each peak to an exact RGB value inside its 4x4x4 cube. The result is sorted by hue and
 * rotated so the most frequent color comes first. The color factory must be set before use.
 */
package pl.torvitec.colors.helpers;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.exceptions.ClearingSizeTooBig;
import pl.torvitec.core.utils.ConcurrencyUtils;
import pl.torvitec.core.utils.Utilities;

public class ImageColorHelper {
  /**
   * Dereferenced for every result color, so setColorFactory must be called before
   * getColorsFromImage.
   */
  private ColorFactory colorFactory;

  /**
   * Getting five max occurring color in given image
   * @param image in which colors will be found
   * @return List of five max occurring colors sorted by hue, starting with the most occurring one
   */
  public List<Color> getColorsFromImage(Bitmap image){
    return getColorsFromImage(image, 5);
  }

  /**
   * Getting max occurring color in given image
   * @param image in which colors will be found
   * @param maxColors max number of colors to return
   * @return List of max occurring colors sorted by hue, starting with the most occurring one
   */
  public List<Color> getColorsFromImage(Bitmap image, int maxColors){
    int[] histogram = getHistogram(image);
    // Each returned index packs a coarse bin as R*4096 + G*64 + B, with every channel in 0..63.
    List<Integer> moIndexes = getOptimalMaxIndexes(histogram, maxColors);
    List<Integer> maxColorIndexes = new ArrayList<>(maxColors);
    for(Integer index : moIndexes){
      // Unpacks the bin into the lowest RGB value it covers; e.g. index 4161 gives B=(1)*4, then
      // 65 leaves G=4, then 1 leaves R=4, so rgb(4,4,4).
      int B = (index % 64) * 4;
      index = (index - index % 64) / 64;
      int G = (index % 64) * 4;
      index = (index - index % 64) / 64;
      int R = (index % 64) * 4;
      maxColorIndexes.add(android.graphics.Color.rgb(R, G, B));
    }
    // The list order is kept, so the first entry is still the refinement of the most frequent bin.
    List<Integer> maxColorIndexesFromQuads = getMaxColorsInQuants(image, maxColorIndexes, maxColors);
    List<Color> colors = new ArrayList<>(maxColorIndexesFromQuads.size());
    for(Integer integer : maxColorIndexesFromQuads){
      colors.add(colorFactory.buildFromColor(integer));
    }
    // Captured before sorting so the dominant color can be located again and moved to the front.
    Color maxColor = colors.get(0);
    Collections.sort(colors, new Comparator<Color>() {
      @Override
      public int compare(Color lhs, Color rhs) {
        // Never returns 0, so colors of equal hue have no defined relative order.
        if (lhs.getHsv().getH() > rhs.getHsv().getH())
          return 1;
        else
          return -1;
      }
    });
    // Rotates rather than moves the dominant color, keeping hue order cyclic; e.g. sorted
    // [a,b,M,c] with M at 2 becomes [M,c,a,b].
    int index = colors.indexOf(maxColor);
    if(index > 0){
      List<Color> rotatedList = new ArrayList<>(colors.subList(index, colors.size()));
      rotatedList.addAll(colors.subList(0, index));
      return rotatedList;
    }
    return colors;
  }

  /**
   * Building histogram for given image
   * @param image in which histogram will be build
   * @return histogram in integer array
   */
  private int[] getHistogram(final Bitmap image){
    // 262144 bins, one per combination of the top 6 bits of each channel.
    final int[] ret = new int[64*64*64];
    final int numCores = Utilities.getNumberOfCores();
    // Columns are split per core; e.g. width 10 on 4 cores gives 2 columns each to the first three
    // tasks (0..5) and the remainder to the last.
    final int colPerCore = image.getWidth()/numCores;
    final Callable<Void>[] callables = new Callable[numCores];
    for(int coreIt = 0; coreIt < numCores-1; coreIt++){
      final int coreId = coreIt;
      callables[coreIt] = new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          for (int i = 0; i < colPerCore; i++) {
            for (int j = 0; j < image.getHeight(); j++) {
              int color = image.getPixel(coreId * colPerCore + i, j);
              int R = android.graphics.Color.red(color);
              int G = android.graphics.Color.green(color);
              int B = android.graphics.Color.blue(color);
              // The tasks share one array and may run at once, so each increment is guarded.
              synchronized (ret) {
                ret[(R / 4) * 64 * 64 + (G / 4) * 64 + (B / 4)]++;
              }
            }
          }
          return null;
        }
      };
    }
    callables[numCores-1] = new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The last task takes all leftover columns, including those lost by integer division.
        final int colForLastCore = image.getWidth() - colPerCore * (numCores-1);
        for(int i = 0; i < colForLastCore; i++){
          for(int j = 0; j < image.getHeight(); j++){
            int color = image.getPixel(colPerCore * (numCores-1) + i, j);
            int R = android.graphics.Color.red(color);
            int G = android.graphics.Color.green(color);
            int B = android.graphics.Color.blue(color);
            synchronized (ret) {
              ret[(R/4)*64*64 + (G/4)*64 + (B/4)]++;
            }
          }
        }
        return null;
      }
    };
    ConcurrencyUtils.doParallel(callables);


    return ret;
  }

  // Binary search for a clearing size that still yields the requested number of colors
  private List<Integer> getOptimalMaxIndexes(int[] histogram, final int numOfColors){
    // clearingSize tracks the largest radius known to succeed and clearingSizeMax the smallest
    // known to fail or the upper limit. E.g. 16 succeeds, then 24 is tried; if 24 fails, 20 is
    // tried; this continues until the gap is under 2.
    int clearingSize = 0;
    int clearingSizeMax = 32;
    int clearingSizeCur = 16;
    List<Integer> lastOptimaList = null;
    while(true){
      List<Integer> indexes;
      try {
        // Cloned because getMaxIndexes zeroes bins as it goes.
        indexes = getMaxIndexes(histogram.clone(), clearingSizeCur, numOfColors, true);
        lastOptimaList = indexes;
        // Success with the window nearly closed: the current radius is the largest workable one.
        if(clearingSizeMax - clearingSizeCur < 2){
          Log.d(this.getClass().getSimpleName(), "Using clearing size - " + clearingSizeCur);
          return lastOptimaList;
        }
      } catch (ClearingSizeTooBig ex){
        // Failure with the window nearly closed. It returns the last success, or retries the lower
        // bound non-strictly so that duplicates pad the list.
        if(clearingSizeCur - clearingSize < 2){
          Log.d(this.getClass().getSimpleName(), "Using clearing size - " + clearingSize);
          if(lastOptimaList != null){
            return lastOptimaList;
          }
          try {
            return getMaxIndexes(histogram.clone(), clearingSize, numOfColors, false);
          } catch (ClearingSizeTooBig clearingSizeTooBig) {
            return lastOptimaList;
          }
        } else {
          clearingSizeMax = clearingSizeCur;
          // Failure: the upper bound shrinks to this radius and the next try is halfway down.
          clearingSizeCur -= (clearingSizeCur - clearingSize)/2;
          Log.d(this.getClass().getSimpleName(), ex.getMessage());
        }
        continue;
      }
      Log.d(this.getClass().getSimpleName(), "Clearing size is too small - " + clearingSizeCur);
      clearingSize = clearingSizeCur;
      // Success: the lower bound rises to this radius and the next try is halfway up.
      clearingSizeCur += (clearingSizeMax - clearingSizeCur)/2;
    }
  }

  /**
   * Greedy peak picking: take the fullest bin, zero the cube of the given radius around it, and
   * repeat maxColors times. When bins run out, strict mode throws; otherwise an earlier pick is
   * repeated.
   */
  private List<Integer> getMaxIndexes(int[] histogram, final int clearingSize, int maxColors, boolean strict) throws ClearingSizeTooBig {
    List<Integer> indexes = new ArrayList<>(maxColors);
    for(int i = 0; i < maxColors; i++){
      int max = 0;
      int maxIndex = 0;
      for(int j =0; j < 64*64*64; j++){
        // Strict comparison, so on ties the lowest index wins.
        if(histogram[j] > max){
          max = histogram[j];
          maxIndex = j;
        }
      }
      if(max == 0){
        if(strict){
          throw new ClearingSizeTooBig(clearingSize);
        }
        if(i == 1){
          indexes.add(indexes.get(0));
        } else {
          indexes.add(indexes.get(i - 2));
        }
      }
      else{
        indexes.add(maxIndex);
      }
      // Zeroes a clamped cube around the peak; e.g. radius 2 at (R,G,B)=(10,0,63) clears R 8..12,
      // G 0..2 and B 61..63.
      histogram[maxIndex] = 0;
      int B = maxIndex % 64;
      maxIndex = (maxIndex - B)/64;
      int G = maxIndex % 64;
      maxIndex = (maxIndex - G)/64;
      int R = maxIndex % 64;
      int minB = Math.max(B - clearingSize, 0);
      int maxB = Math.min(B + clearingSize, 63);
      int minG = Math.max(G - clearingSize, 0);
      int maxG = Math.min(G + clearingSize, 63);
      int minR = Math.max(R - clearingSize, 0);
      int maxR = Math.min(R + clearingSize, 63);
      for(int x = minR; x <= maxR; x++){
        for(int y = minG; y <= maxG; y++){
          for(int z = minB; z <= maxB; z++){
            histogram[x*64*64 + y*64 + z] = 0;
          }
        }
      }
    }
    return indexes;
  }

  /**
   * Refines each coarse start color by counting exact pixel values in its own 4x4x4 cube. The cube
   * matches the histogram bin the color came from, and one result is returned per start color, in
   * the same order.
   */
  private List<Integer> getMaxColorsInQuants(final Bitmap image, List<Integer> startColors, int numOfQuants){
    List<Integer> result = new ArrayList<>(numOfQuants);
    final List<ColorQuant> colorQuants = new ArrayList<>(numOfQuants);
    for(Integer color : startColors){
      int R = android.graphics.Color.red(color);
      int G = android.graphics.Color.green(color);
      int B = android.graphics.Color.blue(color);
      // The start color is the bin's lowest corner, so this quant covers exactly that bin's 64 RGB
      // values.
      colorQuants.add(new ColorQuant(R, G, B, 4));
    }
    final int numCores = Utilities.getNumberOfCores();
    final int colPerCore = image.getWidth()/numCores;
    final Callable<Void>[] callables = new Callable[numCores];
    for(int coreIt = 0; coreIt < numCores-1; coreIt++){
      final int coreId = coreIt;
      callables[coreIt] = new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          for (int i = 0; i < colPerCore; i++) {
            for (int j = 0; j < image.getHeight(); j++) {
              int color = image.getPixel(coreId * colPerCore + i, j);
              int R = android.graphics.Color.red(color);
              int G = android.graphics.Color.green(color);
              int B = android.graphics.Color.blue(color);
              // Every pixel is tested against every quant; quants do not overlap, so a pixel is
              // counted at most once.
              for (ColorQuant colorQuant : colorQuants) {
                colorQuant.checkAndAddValue(R, G, B);
              }
            }
          }
          return null;
        }
      };
    }
    callables[numCores-1] = new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final int colForLastCore = image.getWidth() - colPerCore * (numCores-1);
        for(int i = 0; i < colForLastCore; i++){
          for(int j = 0; j < image.getHeight(); j++){
            int color = image.getPixel(colPerCore * (numCores-1) + i, j);
            int R = android.graphics.Color.red(color);
            int G = android.graphics.Color.green(color);
            int B = android.graphics.Color.blue(color);
            for (ColorQuant colorQuant : colorQuants) {
              colorQuant.checkAndAddValue(R, G, B);
            }
          }
        }
        return null;
      }
    };
    ConcurrencyUtils.doParallel(callables);


    for(ColorQuant colorQuant : colorQuants){
      result.add(colorQuant.getMax());
    }
    return result;
  }

  /**
   * Exact-value histogram for one cube of RGB space with a fixed lower corner.
   */
  private class ColorQuant {
    int[] histogram;
    int RMin;
    int GMin;
    int BMin;
    int quantSize;

    public ColorQuant(int RMin, int GMin, int BMin, int quantSize) {
      this.RMin = RMin;
      this.GMin = GMin;
      this.BMin = BMin;
      this.quantSize = quantSize;
      this.histogram = new int[quantSize * quantSize * quantSize];
    }

    /**
     * Synchronized per quant because the tasks from getMaxColorsInQuants call it concurrently.
     */
    public synchronized void checkAndAddValue(final int R, final int G, final int B) {
      if (R >= RMin && R < RMin + quantSize
          && G >= GMin && G < GMin + quantSize
          && B >= BMin && B < BMin + quantSize) {
        // The index uses a stride of 4, giving bins 0..63 when quantSize is 4.
        histogram[(R - RMin) * 4 * 4 + (G - GMin) * 4 + (B - BMin)]++;
      }
    }


    public int getMax() {
      // Starts below zero so an empty quant still selects bin 0, returning its lower corner.
      int max = -1;
      int maxIndex = -1;
      for (int i = 0; i < 64; i++) {
        if (histogram[i] > max) {
          max = histogram[i];
          maxIndex = i;
        }
      }
      // Decodes the base-4 index back into offsets that are added to the cube's corner.
      int B = maxIndex % 4;
      maxIndex = (maxIndex - B) / 4;
      int G = maxIndex % 4;
      maxIndex = (maxIndex - G) / 4;
      int R = maxIndex % 4;
      B += BMin;
      G += GMin;
      R += RMin;
      return android.graphics.Color.rgb(R, G, B);
    }
  }

  /**
   * Must be called before getColorsFromImage.
   */
  public void setColorFactory(ColorFactory colorFactory) {
    this.colorFactory = colorFactory;
  }
}
