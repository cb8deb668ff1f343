/*
 * Extends the local media contract with bitmap saves that name the target file or path, the
 * compression format and the quality. It also compresses a bitmap into any output stream. In the
 * shown implementation, overloads without a format or quality use the configured defaults.
 */
package pl.torvitec.media.services;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface LocalBitmapService extends LocalMediaService<Bitmap> {

    String save(Bitmap object, File directory, Bitmap.CompressFormat format) throws IOException;

    String save(Bitmap object, File directory, Bitmap.CompressFormat format, int quality) throws IOException;

    String save(Bitmap object, String path, Bitmap.CompressFormat format) throws IOException;

    String save(Bitmap object, String path, Bitmap.CompressFormat format, int quality) throws IOException;

    void compressBitmap(Bitmap bitmap, OutputStream outputStream);

    void compressBitmap(Bitmap bitmap, OutputStream outputStream, Bitmap.CompressFormat format, int quality);
}
