/*
 * Static helpers that load, resize, crop and capture bitmaps. Loading from a file path or a
 * content Uri takes two passes. A bounds-only decode fills outWidth and outHeight,
 * calculateInSampleSize turns them into a power-of-two sample size, and a second decode reads the
 * pixels at that reduction. The getSafeBitmap overloads fall back to this after an
 * OutOfMemoryError and keep raising the sample size until a decode succeeds. The scaled variants
 * then resize so the image covers the requested box, and crop cuts the final region, square or
 * circle.
 */
package pl.torvitec.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pl.torvitec.core.utils.ConcurrencyUtils;

public final class BitmapUtils
{
    private BitmapUtils()
    {
    }

    /**
     * CENTER, START and END cut a width-by-height window from the middle, the top-left or the
     * bottom-right. SQUARE and CIRCLE use a centered square whose side is the smaller requested
     * dimension.
     */
    public enum CropType
    {
        CENTER, START, END, SQUARE, CIRCLE
    }

    @NonNull
    public static Bitmap downloadBitmap(@NonNull Uri uri) throws IOException
    {
        return downloadBitmap(uri.toString());
    }

    @NonNull
    public static Bitmap downloadBitmap(@NonNull String uri) throws IOException
    {
        // URL.openStream does blocking network I/O, so on Android this must not run on the main
        // thread; downloadAndSet moves it to a worker thread.
        try (InputStream stream = new URL(uri).openStream())
        {
            return BitmapFactory.decodeStream(stream);
        }
    }

    @NonNull
    public static Future<Boolean> downloadAndSet(@NonNull Uri uri,
                                                 @NonNull ImageView imageView)
    {
        return downloadAndSet(uri.toString(), imageView);
    }

    @NonNull
    public static Future<Boolean> downloadAndSet(@NonNull String uri,
                                                 @NonNull ImageView imageView)
    {
        // Each call makes its own one-thread executor. Shutting it down right after submit still
        // lets the queued task run, and then the thread ends. The future is false on IOException,
        // and true once setImageBitmap has been posted, though not necessarily run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(() ->
                                                                  {
                                                                      Bitmap bitmap;
                                                                      try
                                                                      {
                                                                          bitmap = downloadBitmap(
                                                                                  uri);
                                                                      }
                                                                      catch (IOException e)
                                                                      {
                                                                          return false;
                                                                      }

                                                                      // Views may only be changed on the main thread, so
                                                                      // the bitmap is handed over through the main-thread
                                                                      // handler.
                                                                      ConcurrencyUtils.getMainThreadHandler().post(
                                                                              () -> imageView
                                                                                      .setImageBitmap(
                                                                                              bitmap));
                                                                      return true;
                                                                  });
        executor.shutdown();
        return future;
    }

    public static Bitmap getBitmap(@NonNull String fileName, Options options)
    {
        // Returns null when the file does not exist; null options decode with default settings.
        if (fileName != null)
        {
            File imgFile = new File(fileName);

            if (imgFile.exists())
            {
                if (options != null)
                {
                    return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                }
                else
                {
                    return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }
        }

        return null;
    }

    public static Bitmap getSafeBitmap(String fileName, Options options)
    {
        try
        {
            return getBitmap(fileName, options);
        }
        catch (OutOfMemoryError e)
        {
            // This changes the caller's Options object. A bounds-only decode gives the full
            // dimensions, and passing them as the requested size makes the sample size start at 1.
            // The retry loop then grows it by one per failure, so a 4000x3000 image is tried at 1,
            // then 2, then 3, and so on.
            if (options == null)
            {
                options = new Options();
            }
            options.inJustDecodeBounds = true;
            getBitmap(fileName, options);

            return getSafeBitmap(fileName, options.outWidth, options.outHeight);
        }
    }

    public static Bitmap getBitmap(@NonNull Context context,
                                   @NonNull Uri uri,
                                   @Nullable Options options) throws IOException
    {
        if (uri != null)
        {
            // The stream is closed when decoding ends; a null uri gives null.
            try (InputStream stream = context.getContentResolver().openInputStream(uri))
            {
                return BitmapFactory.decodeStream(stream,
                                                  null,
                                                  options);
            }
        }

        return null;
    }

    public static Bitmap getSafeBitmap(@NonNull Context context,
                                       @NonNull Uri uri,
                                       @Nullable Options options) throws IOException
    {
        try
        {
            return getBitmap(context, uri, options);
        }
        catch (OutOfMemoryError e)
        {
            if (options == null)
            {
                options = new Options();
            }
            options.inJustDecodeBounds = true;
            // A Uri stream cannot be rewound, so the bounds pass and each real decode open a fresh
            // stream through the resolver.
            getBitmap(context, uri, options);

            return getSafeBitmap(context, uri, options.outWidth, options.outHeight);
        }
    }

    public static Bitmap getScaledBitmap(@NonNull String fileName,
                                         int requestedWidth,
                                         int requestedHeight)
    {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only the out fields are filled for
        // the sample-size calculation.
        getBitmap(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = getBitmap(fileName, options);
        // Example: 1000x800 requested at 200x200 is sampled by 2 to about 500x400, and outWidth
        // and outHeight now hold that decoded size. Both sides exceed the request, so scale =
        // max(200/500, 200/400) = 0.5, which gives 250x200. The result covers the box with one
        // side exact. A bitmap smaller on either side is enlarged the same way, and one with one
        // side equal and the other larger is kept as it is.
        if (options.outHeight < requestedHeight
            || options.outWidth < requestedWidth
            || options.outHeight > requestedHeight && options.outWidth > requestedWidth)
        {
            float scale = Math.max((float)requestedWidth / options.outWidth,
                                   (float)requestedHeight / options.outHeight);
            // ceil stops float rounding from leaving a side one pixel under the requested size.
            int width = (int)Math.ceil(scale * options.outWidth);
            int height = (int)Math.ceil(scale * options.outHeight);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // The sampled bitmap is recycled at once to free its pixel memory; System.gc only asks
            // the runtime to collect.
            bitmap.recycle();
            bitmap = scaledBitmap;
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap getSafeBitmap(@NonNull String fileName,
                                       int requestedWidth,
                                       int requestedHeight)
    {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        getBitmap(fileName, options);
        int sampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // Retry with a growing sample size until the bitmap fits in memory
        while (true)
        {
            try
            {
                return getBitmap(fileName, options);
            }
            catch (OutOfMemoryError memoryError)
            {
                // The size grows by one per failure and the same Options are reused; the decoder
                // may round a size that is not a power of two down.
                options.inSampleSize = ++sampleSize;
            }
        }
    }

    public static Bitmap getScaledBitmap(@NonNull Context context,
                                         @NonNull Uri uri,
                                         int requestedWidth,
                                         int requestedHeight) throws IOException
    {
        // Follows the same bounds, sampling and cover-scaling steps as the file-path overload, but
        // each decode reopens the Uri.
        Options options = new Options();
        options.inJustDecodeBounds = true;
        getBitmap(context, uri, options);
        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = getBitmap(context, uri, options);
        if (options.outHeight < requestedHeight
            || options.outWidth < requestedWidth
            || options.outHeight > requestedHeight && options.outWidth > requestedWidth)
        {
            float scale = Math.max((float)requestedWidth / options.outWidth,
                                   (float)requestedHeight / options.outHeight);
            int width = (int)Math.ceil(scale * options.outWidth);
            int height = (int)Math.ceil(scale * options.outHeight);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            bitmap = scaledBitmap;
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap getSafeBitmap(@NonNull Context context,
                                       @NonNull Uri uri,
                                       int requestedWidth,
                                       int requestedHeight) throws IOException
    {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        getBitmap(context, uri, options);
        int sampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // Retry with a growing sample size until the bitmap fits in memory
        while (true)
        {
            try
            {
                return getBitmap(context, uri, options);
            }
            catch (OutOfMemoryError memoryError)
            {
                options.inSampleSize = ++sampleSize;
            }
        }
    }

    public static Bitmap getScaledAndCroppedBitmap(@NonNull String fileName,
                                                   int requestedWidth,
                                                   int requestedHeight,
                                                   @NonNull CropType crop)
    {
        Bitmap bitmap = getScaledBitmap(fileName, requestedWidth, requestedHeight);
        Bitmap croppedBitmap = crop(bitmap, requestedWidth, requestedHeight, crop);
        // crop may return its input unchanged, so the intermediate is recycled only when a new
        // bitmap came back; otherwise the result itself would be destroyed.
        if (croppedBitmap != bitmap)
        {
            bitmap.recycle();
        }
        System.gc();

        return croppedBitmap;
    }

    public static Bitmap getScaledAndCroppedBitmap(@NonNull Context context,
                                                   @NonNull Uri uri,
                                                   int requestedWidth,
                                                   int requestedHeight,
                                                   @NonNull CropType crop) throws IOException
    {
        Bitmap bitmap = getScaledBitmap(context, uri, requestedWidth, requestedHeight);
        Bitmap croppedBitmap = crop(bitmap, requestedWidth, requestedHeight, crop);
        if (croppedBitmap != bitmap)
        {
            bitmap.recycle();
        }
        System.gc();

        return croppedBitmap;
    }

    public static Bitmap scale(@NonNull Bitmap bitmap, int requestedWidth, int requestedHeight)
    {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The larger ratio makes the result cover the requested size: 400x300 scaled for 200x200
        // gives max(0.5, 0.667) = 0.667, about 267x200. The false flag turns filtering off.
        float scale = Math.max((float)requestedWidth / width, (float)requestedHeight / height);
        matrix.setScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static Bitmap crop(@NonNull Bitmap bitmap,
                              int width,
                              int height,
                              @NonNull CropType crop)
    {
        if (bitmap != null)
        {
            switch (crop)
            {
                case CENTER:
                {
                    // The offsets are half the excess on each axis; for example, 250x200 cut to
                    // 200x200 starts at x=25, y=0. The bitmap must be at least width by height, or
                    // createBitmap throws IllegalArgumentException.
                    return Bitmap.createBitmap(bitmap,
                                               (bitmap.getWidth() - width) / 2,
                                               (bitmap.getHeight() - height) / 2,
                                               width,
                                               height);
                }
                case START:
                {
                    return Bitmap.createBitmap(bitmap, 0, 0, width, height);
                }
                case END:
                {
                    // The offsets are the full excess, so the window touches the right and bottom
                    // edges.
                    return Bitmap.createBitmap(bitmap,
                                               bitmap.getWidth() - width,
                                               bitmap.getHeight() - height,
                                               width,
                                               height);
                }
                case SQUARE:
                {
                    int size = Math.min(width, height);
                    return cropToSquare(bitmap, size);
                }
                case CIRCLE:
                {
                    int size = Math.min(width, height);
                    return cropToCircle(bitmap, size);
                }
                default:
                {
                    // No current enum value reaches this, because all five have cases; it would
                    // return the input unchanged.
                    return bitmap;
                }
            }
        }

        return null;
    }

    protected static Bitmap cropToSquare(Bitmap bitmap, int size)
    {
        return Bitmap.createBitmap(bitmap,
                                   (bitmap.getWidth() - size) / 2,
                                   (bitmap.getHeight() - size) / 2,
                                   size,
                                   size);
    }

    protected static Bitmap cropToCircle(Bitmap bitmap, int size)
    {
        // The square is drawn onto a canvas that is cleared to transparent. An opaque circle is
        // painted first, and then SRC_IN keeps the bitmap's pixels only where that circle has
        // coverage, leaving the corners transparent. Anti-aliasing softens the edge.
        Bitmap croppedBitmap = cropToSquare(bitmap, size);
        int squareSize = croppedBitmap.getWidth();
        Bitmap circularBitmap = Bitmap.createBitmap(squareSize, squareSize, Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, squareSize, squareSize);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(squareSize / 2F + 0.7F,
                          squareSize / 2F + 0.7F,
                          squareSize / 2F + 0.1F,
                          paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(croppedBitmap, rect, rect, paint);

        return circularBitmap;
    }

    public static Bitmap scaleAndCrop(@NonNull Bitmap bitmap,
                                      int requestedWidth,
                                      int requestedHeight,
                                      @NonNull CropType crop)
    {
        // Scaling first makes the bitmap cover the requested size before crop cuts its window.
        Bitmap scaledBitmap = scale(bitmap, requestedWidth, requestedHeight);

        return crop(scaledBitmap, requestedWidth, requestedHeight, crop);
    }

    /**
     * Density-independent pixels to pixels of the context's display, rounded to the nearest pixel.
     */
    public static int dpToPx(@NonNull Context context, int dp)
    {
        // For example, at a display density of 2.0, 16 dp gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static Bitmap getBitmapFromView(@NonNull View view, int width, int height)
    {
        // Setting the bounds first gives the view this width and height, which the other overload
        // uses when it has to measure.
        view.layout(0, 0, width, height);

        return getBitmapFromView(view);
    }

    public static Bitmap getBitmapFromView(@NonNull View view)
    {
        // Measuring happens only if the view has no measured height yet. A view with a positive
        // size is measured exactly at that size, while one with a zero size is measured
        // UNSPECIFIED so it reports its own preferred size.
        if (view.getMeasuredHeight() <= 0)
        {
            int width = view.getWidth();
            int height = view.getHeight();
            int widthSpecs;
            int heightSpecs;

            if (width > 0 && height > 0)
            {
                widthSpecs = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightSpecs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            else
            {
                widthSpecs = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
                heightSpecs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            }

            view.measure(widthSpecs, heightSpecs);
        }

        // The view is laid out at its measured size before drawing. The ARGB_8888 bitmap needs a
        // positive width and height, or createBitmap throws IllegalArgumentException.
        view.layout(view.getLeft(),
                    view.getTop(),
                    view.getLeft() + view.getMeasuredWidth(),
                    view.getTop() + view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                                            view.getMeasuredHeight(),
                                            Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Example: a 1000x800 image requested at 200x200 has halves of 500 and 400. Both exceed 200 at
     * size 1, so the size doubles to 2; at 2, 400/2 = 200 is not above 200, so the result is 2.
     * The decode is then about 500x400, never smaller than the request. An image already within
     * the request on both sides returns 1.
     */
    protected static int calculateInSampleSize(@NonNull Options options,
                                               int requestedWidth,
                                               int requestedHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > requestedHeight || width > requestedWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both halved height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requestedHeight
                   && (halfWidth / inSampleSize) > requestedWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
