/*
 * Fluent builder for the media settings. Each method writes one property through setProperty under
 * a key from MediaExtension and returns this, so calls can be chained. Storage type and compress
 * format are stored as enum names, for example "SHARED" or "PNG". The fallback flag is stored as a
 * boolean, and quality as an int checked against 0 to 100.
 */
package pl.torvitec.media.configuration.builder;

import android.graphics.Bitmap;

import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;
import pl.torvitec.media.enumerations.MediaStorageType;

import static pl.torvitec.media.MediaExtension.BITMAP_IMAGE_COMPRESS_FORMAT_CONFIG_KEY;
import static pl.torvitec.media.MediaExtension.BITMAP_IMAGE_COMPRESS_QUALITY_CONFIG_KEY;
import static pl.torvitec.media.MediaExtension.BITMAP_SHARED_STORAGE_RELATIVE_PATH_CONFIG_KEY;
import static pl.torvitec.media.MediaExtension.MEDIA_STORAGE_TYPE_CONFIG_KEY;
import static pl.torvitec.media.MediaExtension.USE_FALLBACK_LOCATIONS_CONFIG_KEY;

public class MediaConfigurationBuilder extends BaseConfigurationBuilder {

    /**
     * The three storage methods write the same key, so the last call wins. CLOUD and CUSTOM have
     * no setter here.
     */
    public MediaConfigurationBuilder useInternalStorage() {
        setProperty(MEDIA_STORAGE_TYPE_CONFIG_KEY, MediaStorageType.INTERNAL.name());
        return this;
    }

    public MediaConfigurationBuilder useExternalStorage() {
        setProperty(MEDIA_STORAGE_TYPE_CONFIG_KEY, MediaStorageType.EXTERNAL.name());
        return this;
    }

    public MediaConfigurationBuilder useSharedStorage() {
        setProperty(MEDIA_STORAGE_TYPE_CONFIG_KEY, MediaStorageType.SHARED.name());
        return this;
    }

    /**
     * Stores compressFormat.name(), so a null argument throws NullPointerException before anything
     * is set.
     */
    public MediaConfigurationBuilder setBitmapImageCompressFormat(Bitmap.CompressFormat compressFormat) {
        setProperty(BITMAP_IMAGE_COMPRESS_FORMAT_CONFIG_KEY, compressFormat.name());
        return this;
    }

    public MediaConfigurationBuilder setBitmapImageCompressQuality(int value) {
        // Both bounds are inclusive: 0 and 100 are stored, while -1 or 101 throw before the
        // property is written.
        if (value < 0 || value > 100)
            throw new IllegalArgumentException("Quality value must be between 0 and 100");
        setProperty(BITMAP_IMAGE_COMPRESS_QUALITY_CONFIG_KEY, value);
        return this;
    }

    public MediaConfigurationBuilder setBitmapSharedStorageRelativePath(String path) {
        setProperty(BITMAP_SHARED_STORAGE_RELATIVE_PATH_CONFIG_KEY, path);
        return this;
    }

    /**
     * This method and the next write true and false to the same key, so whichever is called last
     * decides the value.
     */
    public MediaConfigurationBuilder lookForMediaInFallbackLocations() {
        setProperty(USE_FALLBACK_LOCATIONS_CONFIG_KEY, true);
        return this;
    }

    public MediaConfigurationBuilder lookForMediaOnlyInSpecifiedLocation() {
        setProperty(USE_FALLBACK_LOCATIONS_CONFIG_KEY, false);
        return this;
    }


}
