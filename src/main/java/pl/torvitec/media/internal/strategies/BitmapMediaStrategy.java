/*
 * Stores Bitmap objects as image files. The compress format is read from configuration once,
 * defaulting to PNG, and it decides both the MIME type and the file extension, so a saved file's
 * name matches its type. Shared copies go to the MediaStore images collection, under the pictures
 * directory and a configured relative path. Reading decodes through BitmapUtils, writing
 * compresses into a content-resolver stream, and deleting tries a plain file before the resolver.
 */
package pl.torvitec.media.internal.strategies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.media.strategies.AbstractMediaStrategy;
import pl.torvitec.media.strategies.MediaStrategy;
import pl.torvitec.media.utils.BitmapUtils;

public class BitmapMediaStrategy
        extends AbstractMediaStrategy
        implements MediaStrategy
{
    private final Configuration configuration;
    private final CompressFormat compressFormat;
    private final String relativePath;

    public BitmapMediaStrategy(@NonNull Configuration configuration,
                               @NonNull Context context)
    {
        super(context);
        this.configuration = configuration;
        // valueOf needs an exact enum constant name such as "JPEG"; any other configured string
        // makes the constructor throw IllegalArgumentException.
        this.compressFormat = CompressFormat.valueOf(
                configuration.getString("bitmapImageCompressFormat", CompressFormat.PNG.name())
        );

        this.relativePath = configuration.getString("bitmapSharedStorageRelPath");
    }

    @Override
    public boolean canSupport(@NonNull Class<?> type)
    {
        return Bitmap.class.isAssignableFrom(type);
    }

    @NonNull
    @Override
    public Uri getSharedStorageUri()
    {
        // VOLUME_EXTERNAL_PRIMARY exists only from API 29, so older systems use the fixed external
        // images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getSharedStorageRelativePath()
    {
        return relativePath;
    }

    @NonNull
    @Override
    public <T> String getMimeType(@NonNull Class<T> clazz)
    {
        if (compressFormat == CompressFormat.WEBP)
        {
            return "image/webp";
        }

        // The WEBP_LOSSLESS and WEBP_LOSSY constants exist only from API 30. The version test
        // comes first so that the short-circuit never touches them on older systems. Every format
        // not matched here falls through to PNG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (compressFormat == CompressFormat.WEBP_LOSSLESS || compressFormat == CompressFormat.WEBP_LOSSY))
        {
            return "image/webp";
        }

        if (compressFormat == CompressFormat.JPEG)
        {
            return "image/jpeg";
        }

        return "image/png";
    }

    @NonNull
    @Override
    public <T> String getFileName(@NonNull String fileName,
                                  @NonNull Class<T> clazz)
    {
        // Uses the same branch order as getMimeType, so for example "photo" with JPEG gives
        // "photo.jpg" alongside "image/jpeg".
        if (compressFormat == CompressFormat.WEBP)
        {
            return fileName + ".webp";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (compressFormat == CompressFormat.WEBP_LOSSLESS || compressFormat == CompressFormat.WEBP_LOSSY))
        {
            return fileName + ".webp";
        }

        if (compressFormat == CompressFormat.JPEG)
        {
            return fileName + ".jpg";
        }

        return fileName + ".png";
    }

    @NonNull
    @Override
    public String getStorageType()
    {
        return Environment.DIRECTORY_PICTURES;
    }

    @NonNull
    @Override
    public <T> T getMedia(@NonNull Uri uri) throws IOException
    {
        // This is an unchecked cast, so the caller's T must be Bitmap or the assignment fails with
        // ClassCastException. Null options mean a full-size decode, with the sampled fallback on
        // OutOfMemoryError.
        return (T)BitmapUtils.getSafeBitmap(context, uri, null);
    }

    @Override
    public <T> void saveMedia(@NonNull T object, @NonNull Uri uri) throws IOException
    {
        // Quality runs from 0 to 100, and the default of 100 is the highest. PNG output ignores it
        // because PNG is lossless.
        int quality = configuration.getInteger("bitmapImageCompressQuality", 100);
        try (OutputStream outputStream = getOutputStream(uri))
        {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            ((Bitmap) object).compress(compressFormat, quality, outputStream);
            bufferedOutputStream.flush();
        }
    }

    @Override
    public void removeMedia(@NonNull Uri uri) throws IOException
    {
        // A file: URI maps to an existing path and is deleted directly. A content URI usually does
        // not, so it falls through to the resolver.
        File file = new File(uri.getPath());
        if (file.exists())
        {
            file.delete();
        }
        else
        {
            try
            {
                context.getContentResolver().delete(uri, null, null);
            }
            catch (IllegalArgumentException e)
            {
                // The resolver's IllegalArgumentException, for example for an unknown URI, becomes
                // the IOException this method declares.
                throw new IOException("File not found");
            }
        }
    }

    @NonNull
    @Override
    public String getPrivateStorageName()
    {
        return "images";
    }

    @Override
    public <T> boolean shouldAskForLocation(@NonNull T media)
    {
        // Bitmaps are always saved without asking the user for a location, unlike the document
        // strategies.
        return false;
    }
}
