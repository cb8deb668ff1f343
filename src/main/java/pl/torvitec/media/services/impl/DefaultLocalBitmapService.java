/*
 * Stores bitmaps as files named by id inside a media directory, using the configured format and
 * quality. An id-less save generates an id, resolves the file through getPath and compresses into
 * it. It returns the file name without its extension as the id. Reads resolve the same path and
 * decode it with the safe or the plain BitmapUtils method, chosen by configuration. getPath moves
 * a legacy ".png" file to the current name when it is first looked up.
 */
package pl.torvitec.media.services.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import pl.torvitec.core.Torvitec;
import pl.torvitec.media.services.LocalBitmapService;
import pl.torvitec.media.utils.BitmapUtils;

public class DefaultLocalBitmapService extends AbstractLocalMediaService<Bitmap> implements LocalBitmapService {

    protected DefaultLocalBitmapService() {
        super();
    }

    public static DefaultLocalBitmapService getInstance() {
        // The instance comes from the Torvitec context manager under "defaultLocalBitmapService".
        // The cast fails if an object of another type is registered under that name.
        return (DefaultLocalBitmapService) Torvitec.getDefault().getContextManager().getInstance("defaultLocalBitmapService");
    }

    @Override
    public String save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        return save(bitmap, file, format, getCompressQuality());
    }

    @Override
    public String save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        // An existing file is deleted, while a missing one gets its parent directories created.
        // The FileOutputStream below creates the file in either case.
        if (file.exists()) {
            file.delete();
        } else {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            file.createNewFile();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
        try {
            compressBitmap(bitmap, fileOutputStream, format, quality);
            bos.flush();
        } finally {
            bos.close();
        }
        // The returned id is the name up to the last dot, so "a_b.png" gives "a_b". ".png", or a
        // name without a dot, is returned whole because the index is not above 0.
        int index = file.getName().lastIndexOf('.');
        if (index > 0) {
            return file.getName().substring(0, index);
        } else {
            return file.getName();
        }
    }

    @Override
    public String save(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) throws IOException {
        return save(bitmap, fileName, format, getCompressQuality());
    }

    @Override
    public String save(Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) throws IOException {
        // A null file name returns null and writes nothing.
        if (fileName != null) {
            return save(bitmap, new File(fileName), format, quality);
        }
        return null;
    }

    @Override
    public void compressBitmap(Bitmap bitmap, OutputStream outputStream, Bitmap.CompressFormat format, int quality) {
        bitmap.compress(format, quality, outputStream);
    }

    @Override
    public String getPath(String id) throws IOException {
        return getPath(id, getDefaultDir());
    }

    @Override
    public String getPath(String id, File directory) {
        // With the default empty extension, id "x" maps to directory/x, and subclasses may
        // override getFileExtension to add one.
        File file = new File(directory, id + getFileExtension(getCompressFormat()));
        if (!file.exists()) {
            // fall back to a legacy file, renaming it to the current name when possible
            File legacyFile = new File(directory, id + getLegacyFileExtension());
            if (legacyFile.exists()) {
                // If the rename fails, the legacy path is returned, so the existing image is still
                // used in place.
                if (!legacyFile.renameTo(file))
                    return legacyFile.getAbsolutePath();
            }
        }
        return file.getAbsolutePath();
    }

    protected String getFileExtension(Bitmap.CompressFormat compressFormat) {
        return "";
    }

    private String getLegacyFileExtension() {
        return ".png";
    }

    @Override
    public String save(Bitmap object) throws IOException {
        return save(object, getDefaultDir());
    }

    @Override
    public String save(Bitmap object, File directory) throws IOException {
        // The UUID becomes an id made of hex digits and underscores. A file already at the
        // resolved path raises IOException instead of being overwritten.
        String id = UUID.randomUUID().toString().replace("-", "_");
        File file = new File(getPath(id, directory));
        if (!file.exists()) {
            return save(object, file, getCompressFormat());
        }
        else {
            throw new IOException("File already exists");
        }
    }

    @Override
    public String save(String id, Bitmap object) throws IOException {
        return save(id, object, getDefaultDir());
    }

    @Override
    public String save(Bitmap object, String id) throws IOException {
        // Here the second argument is used directly as a file path. It is not joined to a media
        // directory, unlike save(id, object, directory).
        return save(object, id, getCompressFormat(), getCompressQuality());
    }

    @Override
    public String save(String id, Bitmap object, File directory) throws IOException {
        return save(object, getPath(id, directory));
    }

    @Override
    public void compressBitmap(Bitmap bitmap, OutputStream outputStream) {
        compressBitmap(bitmap, outputStream, getCompressFormat(), getCompressQuality());
    }

    @NonNull
    protected Bitmap.CompressFormat getCompressFormat() {
        Bitmap.CompressFormat compressFormat;
        try {
            // An unknown or misspelled format name in the configuration falls back to JPEG instead
            // of failing.
            compressFormat = Bitmap.CompressFormat.valueOf(configuration.getString("media.bitmap.format", Bitmap.CompressFormat.JPEG.name()));
        }
        catch (IllegalArgumentException e) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        return compressFormat;
    }

    protected int getCompressQuality() {
        // Defaults to 100. Bitmap.compress ignores the value for lossless formats such as PNG.
        return configuration.getInt("media.bitmap.quality", 100);
    }

    @Override
    public Bitmap get(String id) throws IOException {
        return get(id, getDefaultDir());
    }

    public Bitmap get(String id, BitmapFactory.Options options) throws IOException {
        return get(id, getDefaultDir(), options);
    }

    @Override
    public Bitmap get(String id, File directory) throws IOException {
        return get(id, directory, null);
    }

    public Bitmap get(String id, File directory, BitmapFactory.Options options) throws IOException {
        String path = getPath(id, directory);
        // "media.method.safe" defaults to true, which selects BitmapUtils.getSafeBitmap. Options
        // may be null, as in get(id, directory).
        if (configuration.getBoolean("media.method.safe", true)) {
            return BitmapUtils.getSafeBitmap(path, options);
        }
        else {
            return BitmapUtils.getBitmap(path, options);
        }
    }

    @Override
    public Bitmap getFromPath(String path) throws IOException {
        if (configuration.getBoolean("media.method.safe", true)) {
            return BitmapUtils.getSafeBitmap(path, null);
        }
        else {
            return BitmapUtils.getBitmap(path, null);
        }
    }
}
